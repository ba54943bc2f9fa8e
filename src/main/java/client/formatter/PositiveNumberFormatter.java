/*
 * Formatter for a non-negative decimal, or nothing: blank text gives null, so " 2,5 " parses to
 * 2.5, while "-1" or "1,000.5" (which becomes "1.000.5") is refused with a ParseException. Values
 * are shown in plain notation, without an exponent.
 */
package client.formatter;

import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.text.DefaultFormatter;

/**
 * A {@link BigDecimal} >= 0 (a comma is taken as the decimal point); empty text is null.
 */
public class PositiveNumberFormatter extends DefaultFormatter {
    public PositiveNumberFormatter() {
        setOverwriteMode(false);
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        if (text == null || text.isBlank()) return null;
        try {
            BigDecimal value = new BigDecimal(text.trim().replace(',', '.'));
            if (value.signum() >= 0) return value;
        } catch (NumberFormatException ignored) {
        }
        throw new ParseException(text, 0);
    }

    @Override
    public String valueToString(Object value) {
        return value == null ? "" : ((BigDecimal) value).toPlainString();
    }
}
