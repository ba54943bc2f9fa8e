package client.component.listener;

import org.jetbrains.annotations.NotNull;

/**
 * A listener for boxes that only show their element: nothing is ever edited or saved.
 */
public abstract class ViewOnlyOperationAdapter<T> implements OperationListener<T> {
    @Override
    public void clear() {
    }

    @Override
    public boolean check() {
        return true;
    }

    @Override
    public void load(@NotNull T element) {
    }

    @Override
    public boolean save(@NotNull T element) {
        // There is nothing to check or send, so the element always counts as saved and saving
        // never fails.
        return true;
    }
}
