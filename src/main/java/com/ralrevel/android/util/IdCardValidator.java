/*
 * Trims and upper-cases the input, then tries the 18-character form first and the 15-digit form
 * second. Both depend on isBirthDate, which parses strictly and keeps the date between 1900-01-01
 * and now.
 */
package com.ralrevel.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a mainland Chinese resident ID number: 18 characters (17 digits and a check character,
 * 0-9 or X, from the ISO 7064 MOD 11-2 sum) or the older 15 digits, with a real birth date that
 * is not in the future.
 */
public final class IdCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private IdCardValidator() {
    }

    public static boolean isValid(String idNo) {
        if (idNo == null) {
            return false;
        }
        String id = idNo.trim().toUpperCase(Locale.ROOT);
        if (id.matches("\\d{17}[0-9X]")) {
            // Characters 7 to 14 (indexes 6 to 13) hold the birth date as yyyyMMdd.
            if (!isBirthDate(id.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            // The weighted sum modulo 11 indexes the expected check character: a remainder of 2
            // expects 'X'.
            return CHECK_CHARS.charAt(sum % 11) == id.charAt(17);
        }
        // The 15-digit form has a two-digit year, read here as 19xx.
        return id.matches("\\d{15}") && isBirthDate("19" + id.substring(6, 12));
    }

    /** yyyyMMdd naming a real day between 1900 and today. */
    private static boolean isBirthDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        // Non-lenient, so 19990230 fails instead of rolling over into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            return !date.before(format.parse("19000101")) && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
