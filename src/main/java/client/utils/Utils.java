/*
 * Static helpers: the running Java version, parsed once at class load, a one-line system summary,
 * and Swing sizing helpers, including one that sizes a time picker field from its display format.
 */
package client.utils;

import com.github.lgooddatepicker.components.TimePickerSettings;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public class Utils {
    private Utils() {
    }

    // {major, minor}: "1.8.0_252" -> {8, 252}, "17.0.9" -> {17, 9}, "21" -> {21, 0}
    private static final int[] javaVersion;
    static {
        // Splits on every run of non-digits, so '1.8.0_252' gives [1, 8, 0, 252]. That is why
        // old-style versions take the minor part from index 3.
        String[] parts = System.getProperty("java.version", "0").split("[^0-9]+");
        int first = parse(parts, 0);
        javaVersion = first == 1 ? new int[] {parse(parts, 1), parse(parts, 3)} : new int[] {first, parse(parts, 2)};
    }

    /**
     * Any missing or unparsable part becomes 0 instead of an exception, so the static initializer
     * does not throw from parsing.
     */
    private static int parse(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getJavaMajorVersion() {
        return javaVersion[0];
    }

    public static int getJavaMinorVersion() {
        return javaVersion[1];
    }

    public static @NotNull String getSystemInfo() {
        Runtime runtime = Runtime.getRuntime();
        // Each memory figure is shifted right by 20 bits, giving whole mebibytes rounded down. For
        // example, 536870912 bytes give 512.
        return "OS: " + System.getProperty("os.name") + ' ' + System.getProperty("os.version") + " (" + System.getProperty("os.arch")
                + "); Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor")
                + "); memory: max " + (runtime.maxMemory() >> 20) + " MB, total " + (runtime.totalMemory() >> 20)
                + " MB, free " + (runtime.freeMemory() >> 20) + " MB";
    }

    /**
     * Widens the time field to the widest time of the display format (the picker's own estimate may
     * be too narrow for localized formats, e.g. with AM/PM).
     */
    public static void correctTimeWidth(@NotNull TimePickerSettings settings) {
        DateTimeFormatter formatter = settings.getFormatForDisplayTime();
        if (formatter == null) return;
        // A throwaway field supplies the look-and-feel font and insets used for measuring.
        JTextField field = new JTextField();
        FontMetrics metrics = field.getFontMetrics(settings.fontValidTime != null ? settings.fontValidTime : field.getFont());
        int width = 0;
        // Every hour from 0 to 23 is formatted at 58:58, covering both halves of a 12-hour clock,
        // and the widest text wins.
        for (int hour = 0; hour < 24; hour++) {
            String text = formatter.format(LocalTime.of(hour, 58, 58));
            if (settings.useLowercaseForDisplayTime) text = text.toLowerCase(settings.getLocale());
            width = Math.max(width, metrics.stringWidth(text));
        }
        Insets insets = field.getInsets();
        // Adds the insets and one '0' of slack. For example, text 60 px wide with 2 px insets on
        // each side and a 7 px '0' gives 71.
        width += insets.left + insets.right + metrics.charWidth('0');
        Integer current = settings.getSizeTextFieldMinimumWidth();
        // Only ever widens the field: a larger minimum that is already set is kept.
        if (current == null || current < width) settings.setSizeTextFieldMinimumWidth(width);
    }

    public static void setPreferredWidth(@NotNull JComponent component, int width) {
        component.setPreferredSize(new Dimension(width, component.getPreferredSize().height));
    }

    public static void setMinimumWidth(@NotNull JComponent component, int width) {
        component.setMinimumSize(new Dimension(width, component.getMinimumSize().height));
    }

    /**
     * Caps the maximum size at the current preferred size (no stretching in a BoxLayout).
     */
    public static void setMaximumSizeFromPreferred(@NotNull JComponent component) {
        component.setMaximumSize(component.getPreferredSize());
        // revalidate makes the layout pick up the new maximum.
        component.revalidate();
    }
}
