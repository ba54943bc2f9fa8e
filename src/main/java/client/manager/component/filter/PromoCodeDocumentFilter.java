/*
 * Filters every insertion and replacement in one promo code field. Disallowed characters are
 * dropped, the rest is cut to the room left under the length limit, and error feedback is given
 * whenever anything is removed.
 */
package client.manager.component.filter;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import org.jetbrains.annotations.NotNull;

/**
 * Lets only Latin letters and digits be typed into a promo code field, up to 25 characters.
 */
public class PromoCodeDocumentFilter extends DocumentFilter {
    public static final int MAX_LENGTH = 25;
    /** A whole promo code: Latin letters and digits. */
    public static final Pattern pattern = Pattern.compile("[A-Za-z0-9]+");

    @NotNull
    private final JTextField textField;

    public PromoCodeDocumentFilter(@NotNull JTextField textField) {
        this.textField = textField;
    }

    @Override
    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
        // An insertion is a replacement of zero characters, so both edits follow the same rules.
        replace(fb, offset, 0, string, attr);
    }

    @Override
    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // A null text is treated as empty, so the call only deletes the selected range.
        if (text == null) text = "";
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            if (pattern.matcher(c).matches()) sb.append(c);
        }
        // Room counts the characters replaced as freed. With 20 in the document, 3 selected and
        // "ab-cd12" pasted, the filter keeps "abcd12" (6), room is 25 - 17 = 8, all six fit, and
        // feedback sounds for the dropped '-'.
        int room = Math.max(0, MAX_LENGTH - (fb.getDocument().getLength() - length));
        if (sb.length() > room) sb.setLength(room);
        if (sb.length() != text.length()) UIManager.getLookAndFeel().provideErrorFeedback(textField);
        super.replace(fb, offset, length, sb.toString(), attrs);
    }
}
