/*
 * Small date helpers on the ThreeTen backport. One counts whole days between the device's current
 * date and a given date. The other turns yyyy-MM-dd text into a LocalDate and swallows any parse
 * failure.
 */
package com.melnonex.smarklocking.utils;

import org.threeten.bp.Clock;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public final class FunctionUtils {
    /**
     * Positive for future dates, negative for past, 0 for today in the device's default zone.
     * Tomorrow gives 1 and yesterday gives -1.
     */
    public static final long daysUntilToday(LocalDate date) {
        LocalDate today = LocalDate.now(Clock.systemDefaultZone());
        return ChronoUnit.DAYS.between(today, date);
    }

    /**
     * Expects zero-padded yyyy-MM-dd. Other shapes, and null input, yield null.
     */
    public static final LocalDate toLocalDate(String text) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        LocalDate localDate = null;
        try {
            // A month of 13 or a day of 32 is out of range, so it also lands in the catch and
            // leaves localDate null.
            localDate = LocalDate.parse(text, formatter);
        } catch (Exception e) {
            // unparsable input yields null
        }
        return localDate;
    }
}
