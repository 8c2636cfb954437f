/*
 * Parses a date string to epoch milliseconds with SimpleDateFormat, folding a null date and a
 * parse failure into the same result of 0.
 */
package com.ralrevel.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date helpers.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The epoch milliseconds of a date written in the given pattern (local time zone); fields may
     * be written without leading zeros ("2024-3-5 9:5" for "yyyy-MM-dd HH:mm"). An empty pattern
     * stands for the server's "yyyy-MM-dd HH:mm:ss". 0 when the date does not parse.
     */
    public static long parseDateToMillis(String date, String pattern) {
        if (date == null) {
            return 0;
        }
        try {
            // A new formatter on each call keeps concurrent callers from sharing
            // SimpleDateFormat's mutable state; Locale.US keeps parsing independent of the device
            // language.
            return new SimpleDateFormat(pattern.isEmpty() ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
