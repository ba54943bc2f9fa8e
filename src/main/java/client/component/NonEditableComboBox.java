/*
 * Narrows the selected item to the element type by an unchecked cast; null means none.
 */
package client.component;

import javax.swing.JComboBox;

import org.jetbrains.annotations.Nullable;

public class NonEditableComboBox<T> extends JComboBox<T> {
    @SuppressWarnings("unchecked")
    @Nullable
    @Override
    public T getSelectedItem() {
        return (T) super.getSelectedItem();
    }
}
