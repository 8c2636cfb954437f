/*
 * Runs each operation on BigDecimal.valueOf values, which use the shortest decimal string of each
 * double, and converts the exact decimal result back to a double or text.
 */
package com.ralrevel.android.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Sums of money amounts held as doubles, worked out in decimal so that 0.1 + 0.2 gives 0.3.
 */
public final class MoneyUtil {

    private MoneyUtil() {
    }

    public static double add(double a, double b) {
        // add and subtract do no rounding; the returned double is the one nearest the exact
        // decimal result.
        return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    /** The sum of the balance and the gift balance, to two decimal places: 12.5 and 3 give "15.50". */
    public static String formatBalance(double balance, double giftBalance) {
        return BigDecimal.valueOf(balance).add(BigDecimal.valueOf(giftBalance)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** a / b to two decimal places, rounded half up: 1234 / 1000 gives 1.23. */
    public static double divide(double a, double b) {
        // A b of zero makes divide throw ArithmeticException.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 2, RoundingMode.HALF_UP).doubleValue();
    }
}
