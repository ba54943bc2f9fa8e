/*
 * Date picker highlight policy that marks only the current date.
 */
package client.utils;

import com.github.lgooddatepicker.optionalusertools.DateHighlightPolicy;
import com.github.lgooddatepicker.zinternaltools.HighlightInformation;

import java.awt.Color;
import java.time.LocalDate;

/**
 * Date picker highlight of today's date.
 */
public class TodayHighlightPolicy implements DateHighlightPolicy {
    private static final Color TODAY_COLOR = new Color(255, 235, 160);

    @Override
    public HighlightInformation getHighlightInformationOrNull(LocalDate date) {
        // LocalDate.now() is read on every call, so the highlight follows the date as it changes.
        // Returning null leaves other dates unmarked.
        return LocalDate.now().equals(date) ? new HighlightInformation(TODAY_COLOR) : null;
    }
}
