/*
 * Keeps one Tracked record per listened component: a supplier of the current value, an equality
 * test and the baseline. Every registered listener calls update(), which re-evaluates isEdited
 * over all records and enables or disables every registered component. setValue copies each
 * supplier's current value into its baseline, so isEdited turns false and the enabled components
 * are disabled.
 */
package client.component.changes;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks the values of the listened components against a baseline (taken at {@link #setValue()}
 * or when a component is first listened) and enables the registered components exactly while
 * some value differs from it.
 */
public class ChComponentsDispatcher {
    /**
     * Records are kept in registration order; isEdited stops at the first record that differs.
     */
    private final List<Tracked> trackedList = new ArrayList<>();
    /**
     * Every component here gets the same enabled state from update().
     */
    private final List<Component> enabledComponents = new ArrayList<>();

    /**
     * Text fields, text areas and formatted fields: the shown text is compared.
     */
    public void listenChanges(@NotNull JTextComponent component) {
        // Compares the text strings, so typing a character and deleting it again leaves the
        // component unedited.
        track(component::getText, Objects::equals);
        component.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                update();
            }
        });
    }

    public void listenChanges(@NotNull JComboBox<?> comboBox) {
        // The baseline is the item selected when listening starts.
        track(comboBox::getSelectedItem, Objects::equals);
        comboBox.addItemListener(e -> update());
    }

    public void listenChanges(@NotNull AbstractButton button) {
        // Compares the selected flag of check boxes, radio buttons and toggle buttons.
        track(button::isSelected, Objects::equals);
        button.addItemListener(e -> update());
    }

    /**
     * The list's elements are compared as a multiset: the comparator sorts them and tells equal ones.
     */
    @SuppressWarnings("unchecked")
    public <E> void listenChangesIgnoringOrder(@NotNull ListModel<E> model, @NotNull Comparator<? super E> comparator) {
        // Copies the model into a list and sorts it, so each read is a fresh list and the baseline
        // is not changed by the model.
        track(() -> {
            List<E> list = new ArrayList<>(model.getSize());
            for (int i = 0; i < model.getSize(); i++) list.add(model.getElementAt(i));
            list.sort(comparator);
            return list;
        }, (a, b) -> {
            // The cast holds because both arguments come from the supplier above.
            List<E> x = (List<E>) a, y = (List<E>) b;
            if (x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) {
                if (comparator.compare(x.get(i), y.get(i)) != 0) return false;
            }
            return true;
        });
        model.addListDataListener(new ListDataListener() {
            @Override
            public void intervalAdded(ListDataEvent e) {
                update();
            }

            @Override
            public void intervalRemoved(ListDataEvent e) {
                update();
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                update();
            }
        });
    }

    /**
     * The component (a save button) is enabled exactly while something is edited.
     */
    public void enableComponentChanges(@NotNull Component component) {
        enabledComponents.add(component);
        // Sets the state at once, so a component added after edits already matches them.
        component.setEnabled(isEdited());
    }

    public boolean isEdited() {
        for (Tracked tracked : trackedList) {
            // If any record's baseline differs from its current value, the result is true; with no
            // records it is always false.
            if (!tracked.same.test(tracked.baseline, tracked.value.get())) return true;
        }
        return false;
    }

    /**
     * Takes the current values as the new baseline.
     */
    public void setValue() {
        for (Tracked tracked : trackedList) tracked.baseline = tracked.value.get();
        // The update after the reset disables the enabled components, since nothing differs now.
        update();
    }

    private void track(@NotNull Supplier<?> value, @NotNull BiPredicate<Object, Object> same) {
        Tracked tracked = new Tracked(value, same);
        // The baseline is the value at registration, so a component counts as unedited until it
        // changes.
        tracked.baseline = value.get();
        trackedList.add(tracked);
    }

    private void update() {
        boolean edited = isEdited();
        for (Component component : enabledComponents) component.setEnabled(edited);
    }

    private static final class Tracked {
        final Supplier<?> value;
        final BiPredicate<Object, Object> same;
        /**
         * Mutable, and written only by track and setValue.
         */
        Object baseline;

        Tracked(Supplier<?> value, BiPredicate<Object, Object> same) {
            this.value = value;
            this.same = same;
        }
    }
}
