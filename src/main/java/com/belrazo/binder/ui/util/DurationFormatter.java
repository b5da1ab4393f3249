/*
 * Splits a duration into whole hours and leftover minutes and chooses among three string resources
 * by which part is zero.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;

import com.belrazo.common.framework.R;

/**
 * A length of time in hours and minutes, as "1 hr 30 min".
 */
public class DurationFormatter {

    public static String format(Context context, long durationMs) {
        // Negative durations count as 0 and leftover seconds are dropped: 5,430,000 ms is 90
        // minutes, which is 1 hour 30 minutes.
        long minutes = Math.max(0, durationMs) / 60000;
        long hours = minutes / 60;
        minutes %= 60;
        if (hours == 0) {
            return context.getString(R.string.duration_x_min, minutes);
        }
        if (minutes == 0) {
            return context.getString(R.string.duration_x_hr, hours);
        }
        return context.getString(R.string.duration_x_hr_x_min, hours, minutes);
    }
}
