package com.brinolia.nuta.utils;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Number text for receipts in a given language's form.
 */
public class NumberUtil {

    /**
     * value with the grouping and decimal separators of language ("in": 1234.5 gives "1.234,5"),
     * at most three decimals and none when the value is whole.
     */
    public static String getStringOfDouble(double value, String language) {
        NumberFormat format = NumberFormat.getNumberInstance(new Locale(language));
        format.setGroupingUsed(true);
        format.setMaximumFractionDigits(3);
        return format.format(value);
    }
}
