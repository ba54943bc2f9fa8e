package client.manager.component.renderer;

import client.component.suggestion.ElementToStringConverter;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

/**
 * A list cell renderer that shows the element's text from {@link #toString(Object)}, the same text
 * its box converts the element to; disabled elements are drawn grey. Null is drawn blank.
 */
abstract class ElementListRenderer<T> extends DefaultListCellRenderer implements ElementToStringConverter<T> {
    private static final Color disabledColor = Color.GRAY;

    /**
     * Subclasses override this to draw some elements grey; by default none are.
     */
    protected boolean isDisabled(@NotNull T element) {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        T element = (T) value;
        // The element is cast unchecked, so the list must hold only T or null.
        String text = element == null ? "" : toString(element);
        // a blank text would give the row no height
        super.getListCellRendererComponent(list, text.isEmpty() ? " " : text, index, isSelected, cellHasFocus);
        // This runs after super, which has already set the normal or selected colour. Disabled
        // rows stay grey even when selected.
        if (element != null && isDisabled(element)) setForeground(disabledColor);
        return this;
    }
}
