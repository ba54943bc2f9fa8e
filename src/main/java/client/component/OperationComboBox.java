package client.component;

import client.component.changes.ChComboBox;
import client.component.listener.OperationListener;
import client.utils.UTF8Control;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A combo box of elements edited elsewhere: selecting an element clears the editing components
 * and loads the element into them through the {@link OperationListener}; the loaded state is
 * the baseline of the change tracking. Leaving an edited element asks whether to save it.
 */
public class OperationComboBox<T> extends ChComboBox<T> {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("resources.locale", new UTF8Control());

    /**
     * This list holds all elements; refresh derives the shown items from it.
     */
    private List<T> elementList = new ArrayList<>();
    private final List<Predicate<? super T>> filters = new ArrayList<>();
    /**
     * Refreshes of the boxes linked to this one.
     */
    private final List<Runnable> linkedRefreshes = new ArrayList<>();
    @Nullable
    private OperationListener<? super T> listener;
    /**
     * The element loaded through the listener.
     */
    @Nullable
    private T current;
    /**
     * This is true while the selection is changed from code, so selectedItemChanged neither asks
     * about saving nor loads anything.
     */
    private boolean adjusting;
    @Nullable
    private Component changeConfirmComponent;
    @NotNull
    private String changeConfirmText = bundle.getString("OperationComboBox.changeConfirmText");

    /**
     * @param loadNow true: the current selection (or nothing) is shown through the listener at once
     */
    public void setOperationListener(@Nullable OperationListener<? super T> listener, boolean loadNow) {
        this.listener = listener;
        // Loading clears and refills the editors and takes their state as the baseline.
        if (loadNow) open(current);
    }

    public void setChangeConfirmComponent(@Nullable Component changeConfirmComponent) {
        this.changeConfirmComponent = changeConfirmComponent;
    }

    public void setChangeConfirmText(@NotNull String changeConfirmText) {
        this.changeConfirmText = changeConfirmText;
    }

    /**
     * Replaces the elements. The element equal to the selected one stays selected (the first
     * shown one otherwise) and is loaded if it is another instance.
     */
    public void setElementList(@NotNull List<T> elementList) {
        // The list is copied, so later changes to the caller's list do not reach the box.
        this.elementList = new ArrayList<>(elementList);
        refresh();
    }

    /**
     * @return all elements, the filtered-out ones too
     */
    @NotNull
    public List<T> getElementList() {
        return Collections.unmodifiableList(elementList);
    }

    /**
     * Adds the element first in the list and, if asked (and shown), selects it.
     */
    public void addElement(@NotNull T element, boolean select) {
        elementList.add(0, element);
        refresh();
        // A filtered-out element is added but not selected.
        if (select && ((DefaultComboBoxModel<T>) getModel()).getIndexOf(element) >= 0) setSelectedItem(element);
    }

    @Nullable
    public T getSelectedElement() {
        return getSelectedItem();
    }

    public void addFilter(@NotNull Predicate<? super T> filter) {
        filters.add(filter);
        refresh();
    }

    public void removeFilter(@NotNull Predicate<? super T> filter) {
        filters.remove(filter);
        refresh();
    }

    /**
     * Shows only the elements that pass with the other box's selected element (none while it has none).
     */
    public <U> void linkTo(@NotNull OperationComboBox<U> other, @NotNull BiPredicate<? super T, ? super U> predicate) {
        // The other box's selection is read at every refresh. Registering with the other box makes
        // a new selection there refresh this box.
        filters.add(element -> other.getSelectedElement() != null && predicate.test(element, other.getSelectedElement()));
        other.linkedRefreshes.add(this::refresh);
        refresh();
    }

    /**
     * Loads the selected element again; its loaded state becomes the baseline.
     */
    public void reload() {
        open(current);
    }

    /**
     * Checks and saves the edited element, then loads it again.
     *
     * @return true if saved
     */
    public boolean saveChanges() {
        // Nothing is saved unless the check passes. Reloading afterwards makes the saved state the
        // new baseline.
        if (listener == null || current == null || !listener.check() || !listener.save(current)) return false;
        open(current);
        // The editor shows the element again, since saving may have changed its text.
        getEditor().setItem(current);
        repaint();
        return true;
    }

    /**
     * Asks whether to save an edited element: yes saves it, no discards the changes.
     *
     * @return true unless cancelled or the save failed
     */
    public boolean canExit() {
        if (!isEdited()) return true;
        int res = JOptionPane.showConfirmDialog(changeConfirmComponent, changeConfirmText,
                bundle.getString("Common.dialog.questionTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Yes returns false if the check or the save fails, so the edited element stays.
        if (res == JOptionPane.YES_OPTION) return saveChanges();
        if (res == JOptionPane.NO_OPTION) {
            reload();
            return true;
        }
        // Cancel, or closing the dialog, keeps the edited element.
        return false;
    }

    @Override
    public boolean isEdited() {
        // With nothing loaded, differences in the editors do not count as edits.
        return current != null && super.isEdited();
    }

    @Override
    protected void selectedItemChanged() {
        super.selectedItemChanged();
        T selected = getSelectedElement();
        // Selections are compared by identity. Programmatic changes, and reselecting the loaded
        // instance, do nothing.
        if (adjusting || selected == current) return;
        if (canExit()) {
            open(selected);
            linkedRefreshes.forEach(Runnable::run);
        } else {
            // The previous element comes back without asking again.
            select(current);
        }
    }

    private void select(@Nullable Object item) {
        adjusting = true;
        try {
            setSelectedItem(item);
        } finally {
            adjusting = false;
        }
    }

    /**
     * The element is set before the listener loads it. The baseline is taken after loading, so
     * loaded values never count as edits.
     */
    private void open(@Nullable T element) {
        current = element;
        if (listener != null) {
            listener.clear();
            if (element != null) listener.load(element);
        }
        setValue();
    }

    /**
     * Shows the elements that pass the filters (the first one always, if it is excluded from
     * filtering), keeping the selected element if it is still shown; a new selection (or a new
     * instance of the selected element) is loaded.
     */
    private void refresh() {
        List<T> shown = new ArrayList<>();
        for (int i = 0; i < elementList.size(); i++) {
            T element = elementList.get(i);
            if ((i == 0 && isExcludeFirstItem()) || filters.stream().allMatch(filter -> filter.test(element))) {
                shown.add(element);
            }
        }
        // This is the position of the loaded element among the passing ones, or -1 if none is
        // loaded or it is hidden.
        int index = current == null ? -1 : shown.indexOf(current);
        // an edited element that the filters hide stays shown until it is asked about: later, so that a check box
        // whose listener refreshes is not clicked twice by the question; Cancel keeps it shown
        if (index < 0 && isEdited()) {
            // The edited element is appended last, after the passing elements.
            shown.add(current);
            index = shown.size() - 1;
            SwingUtilities.invokeLater(() -> {
                // Once leaving is allowed, a second refresh drops the hidden element.
                if (canExit()) refresh();
            });
        }
        // Removing and adding items fires selection changes. Adjusting keeps those from asking
        // questions or loading.
        adjusting = true;
        try {
            removeAllItems();
            shown.forEach(this::addItem);
            // With no kept index the first shown element is selected, or nothing if none is shown.
            setSelectedIndex(index >= 0 ? index : shown.isEmpty() ? -1 : 0);
        } finally {
            adjusting = false;
        }
        // An equal but different instance is loaded too, because the comparison is by identity.
        if (getSelectedElement() != current) open(getSelectedElement());
        // Linked boxes filter by this box's selection, so they refresh after it.
        linkedRefreshes.forEach(Runnable::run);
    }
}
