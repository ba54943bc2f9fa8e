/*
 * Formatter for a whole number from 1 to max, or nothing: blank text gives null, spaces around the
 * number are trimmed, and unparsable or out-of-range text such as "0" or max + 1 is refused with a
 * ParseException.
 */
package client.formatter;

import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * An {@link Integer} from 1 to max; empty text is null.
 */
public class PositiveIntegerFormatter extends DefaultFormatter {
    private final int max;

    public PositiveIntegerFormatter(int max) {
        this.max = max;
        setOverwriteMode(false);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        if (text == null || text.isBlank()) return null;
        try {
            int value = Integer.parseInt(text.trim());
            if (value >= 1 && value <= max) return value;
        } catch (NumberFormatException ignored) {
        }
        throw new ParseException(text, 0);
    }

    @Override
    public String valueToString(Object value) {
        return value == null ? "" : value.toString();
    }
}
