package client.component.listener;

import org.jetbrains.annotations.NotNull;

/**
 * Shows and saves the element selected in an {@code OperationComboBox}.
 */
public interface OperationListener<T> {
    /**
     * Empties the editing components (called before every load, and alone when nothing is selected).
     */
    void clear();

    /**
     * @return true if the edited values may be saved (false: the user has been told why not)
     */
    boolean check();

    /**
     * Fills the editing components from the element; clear() has always run just before.
     */
    void load(@NotNull T element);

    /**
     * @return true if the element has been saved
     */
    boolean save(@NotNull T element);
}
