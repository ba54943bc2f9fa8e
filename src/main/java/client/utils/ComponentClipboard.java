/*
 * Swing list helper that replaces the copy behaviour of a JList with plain text produced by a
 * caller-supplied converter.
 */
package client.utils;

import client.component.suggestion.ElementToStringConverter;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.StringJoiner;

import javax.swing.AbstractAction;
import javax.swing.JList;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public class ComponentClipboard {
    private ComponentClipboard() {
    }

    /**
     * Ctrl+C (the list's "copy" action) copies the text of the selected elements, one per line,
     * instead of exporting them through the list's transfer handler.
     */
    public static <T> void setJListCopyAction(@NotNull JList<? extends T> list, @NotNull ElementToStringConverter<? super T> converter) {
        // Binds Ctrl+C in the list's focused input map to the action name 'copy', then replaces
        // that action in the action map, so the key runs the code below.
        list.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK), "copy");
        list.getActionMap().put("copy", new AbstractAction("copy") {
            @Override
            public void actionPerformed(ActionEvent e) {
                StringJoiner text = new StringJoiner("\n");
                for (T element : list.getSelectedValuesList()) {
                    // Null elements are skipped. Three selected rows give three lines joined by
                    // '\n', with no trailing newline.
                    if (element != null) text.add(converter.toString(element));
                }
                // With nothing selected the joiner stays empty and the clipboard is left as it
                // was.
                if (text.length() > 0) {
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
                }
            }
        });
    }
}
