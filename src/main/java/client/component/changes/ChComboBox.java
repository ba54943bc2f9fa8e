/*
 * Adds change tracking to SuggestionComboBox by forwarding to one private ChComponentsDispatcher
 * per box. Callers register the editing components and the save-type components to enable. A
 * subclass calls setValue after loading an element, as OperationComboBox does in open(), so that
 * the loaded values become the baseline.
 */
package client.component.changes;

import client.component.suggestion.SuggestionComboBox;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * A suggestion combo box that tracks changes of the components editing its selected element
 * (see {@link ChComponentsDispatcher}).
 */
public class ChComboBox<T> extends SuggestionComboBox<T> {
    /**
     * Each box owns its own dispatcher, so two boxes never share baselines or enabled components.
     */
    private final ChComponentsDispatcher dispatcher = new ChComponentsDispatcher();

    public void listenChanges(@NotNull JTextComponent component) {
        dispatcher.listenChanges(component);
    }

    public void listenChanges(@NotNull JComboBox<?> comboBox) {
        dispatcher.listenChanges(comboBox);
    }

    public void listenChanges(@NotNull AbstractButton button) {
        dispatcher.listenChanges(button);
    }

    public <E> void listenChangesIgnoringOrder(@NotNull ListModel<E> model, @NotNull Comparator<? super E> comparator) {
        dispatcher.listenChangesIgnoringOrder(model, comparator);
    }

    public void enableComponentChanges(@NotNull Component component) {
        dispatcher.enableComponentChanges(component);
    }

    public boolean isEdited() {
        return dispatcher.isEdited();
    }

    /**
     * Takes the current values as the new baseline.
     */
    protected void setValue() {
        // Protected, so only subclasses decide when the baseline is reset.
        dispatcher.setValue();
    }
}
