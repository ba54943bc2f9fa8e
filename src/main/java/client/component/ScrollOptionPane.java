/*
 * Wraps JOptionPane's confirm dialog so that a long text message is shown in a non-editable text
 * area. Short messages are shown in the bare area; longer ones get a scroll pane capped at
 * MAX_WIDTH by MAX_HEIGHT pixels.
 */
package client.component;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Option pane dialogs whose text message is shown in a scroll pane once it is too long to fit.
 */
public class ScrollOptionPane {
    private static final int MAX_WIDTH = 500;
    private static final int MAX_HEIGHT = 300;

    /**
     * Only the static methods are used; no instances are made.
     */
    private ScrollOptionPane() {
    }

    public static int showConfirmDialog(@Nullable Component parentComponent, @NotNull String message,
                                        @Nullable String title, int optionType) {
        return JOptionPane.showConfirmDialog(parentComponent, createMessage(message), title, optionType);
    }

    private static @NotNull Component createMessage(@NotNull String message) {
        JTextArea textArea = new JTextArea(message);
        textArea.setEditable(false);
        textArea.setOpaque(false);
        // Uses the label font, so the area looks like an ordinary option-pane message.
        textArea.setFont(UIManager.getFont("Label.font"));
        Dimension size = textArea.getPreferredSize();
        // A message that fits both limits is returned without scrolling.
        if (size.width <= MAX_WIDTH && size.height <= MAX_HEIGHT) return textArea;
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The viewport and the scroll pane are both non-opaque, so the dialog background shows
        // through as it does behind a label.
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        // Room for the scroll bars that the scrolled direction adds.
        int bar = Math.max(UIManager.getInt("ScrollBar.width"), 17);
        // For a 700 by 120 text with 17-pixel bars, the width is min(700+17+4, 500) = 500 and the
        // height min(120+17+4, 300) = 141.
        scrollPane.setPreferredSize(new Dimension(Math.min(size.width + bar + 4, MAX_WIDTH), Math.min(size.height + bar + 4, MAX_HEIGHT)));
        return scrollPane;
    }
}
