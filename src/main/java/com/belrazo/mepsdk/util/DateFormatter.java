/*
 * Formats an epoch-millisecond timestamp as an abbreviated, locale-aware date with the year, using
 * the application context. The time of day is not included.
 */
package com.belrazo.mepsdk.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.AppConfig;

import java.util.Calendar;

public class DateFormatter {

    public static String formatDateTime(long when) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(when);
        return DateUtils.formatDateTime(AppConfig.getInstance().getApplicationContext(),
            calendar.getTimeInMillis(),
            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_ABBREV_ALL);
    }
}
