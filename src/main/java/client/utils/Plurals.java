package client.utils;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Plural forms in one pattern, separated by '|': two forms are English (one|other), three are
 * Russian (one|few|many). A pattern without '|' is used for every n.
 */
public class Plurals {
    private Plurals() {
    }

    public static @NotNull String messageFormat(@NotNull String pattern, long n, Object... args) {
        // Limit -1 keeps trailing empty forms: "a|" gives two forms, the second empty.
        String[] forms = pattern.split("\\|", -1);
        long m = Math.abs(n);
        int form;
        if (forms.length >= 3) {
            long m10 = m % 10, m100 = m % 100;
            // For example, 21 gives one, 22 gives few, and 12, 111 and 5 give many.
            form = (m10 == 1 && m100 != 11) ? 0 : (m10 >= 2 && m10 <= 4 && (m100 < 12 || m100 > 14)) ? 1 : 2;
        } else {
            form = m == 1 ? 0 : 1;
        }
        // Math.min guards the index when there are fewer forms than needed. Each form is a
        // MessageFormat pattern, so {0} takes args[0] and a literal quote must be doubled.
        return MessageFormat.format(forms[Math.min(form, forms.length - 1)], args);
    }
}
