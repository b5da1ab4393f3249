package com.belrazo.binder.ui.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A day as a key ("yyyyMMdd", local time), for grouping by day.
 */
public class DateKeyUtil {

    private static final String PATTERN = "yyyyMMdd";

    public static String format(long time) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(time));
    }

    /**
     * The start of the key's day, or null for a string that is not a key.
     */
    public static Date parse(String key) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(key);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
