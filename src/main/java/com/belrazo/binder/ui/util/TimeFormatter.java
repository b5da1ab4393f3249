/*
 * Formats epoch-millisecond times with Android's DateUtils and the application context, and
 * compares times by calendar day or year in the device's default time zone. formatTimestamp picks
 * its fields by how close the time is to now: today shows only the clock time, while other days
 * show the date, adding the year only outside the current year.
 */
package com.belrazo.binder.ui.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.AppConfig;

import java.util.Calendar;

/**
 * Dates and times as the screens show them, in the user's locale.
 */
public class TimeFormatter {

    public static String formatDate(long time) {
        return DateUtils.formatDateTime(AppConfig.getAppContext(), time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * The date and time.
     */
    public static String formatTimestamp(long time) {
        return formatTimestamp(time, false);
    }

    /**
     * The time alone for today; other days the date, with the time too unless brief.
     */
    public static String formatTimestamp(long time, boolean brief) {
        if (DateUtils.isToday(time)) {
            // A time from earlier today, such as this morning, yields the clock time alone,
            // whatever brief is.
            return DateUtils.formatDateTime(AppConfig.getAppContext(), time, DateUtils.FORMAT_SHOW_TIME);
        }
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
        // A time in the previous year gets FORMAT_SHOW_YEAR, while one in the current year leaves
        // the year out.
        if (!isSameYear(time, System.currentTimeMillis())) {
            flags |= DateUtils.FORMAT_SHOW_YEAR;
        }
        if (!brief) {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(AppConfig.getAppContext(), time, flags);
    }

    public static boolean isPast(long time) {
        return time < System.currentTimeMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = calendar(time1);
        Calendar c2 = calendar(time2);
        // Both fields are compared because DAY_OF_YEAR alone repeats each year; for example, day
        // 40 of two different years must not match.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long time1, long time2) {
        return calendar(time1).get(Calendar.YEAR) == calendar(time2).get(Calendar.YEAR);
    }

    private static Calendar calendar(long time) {
        // getInstance uses the default time zone, so day and year boundaries follow the device's
        // zone.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }
}
