package com.belrazo.mepsdk.util;

import android.text.format.DateUtils;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.common.framework.R;

/**
 * The helper class for formatting the presence text.
 */
public final class PresenceUtils {

    /**
     * Returns a string resource id. Values 100, 200 and 400 have their own text, and any other
     * value reads as offline.
     */
    public static int getPresenceText(int presence) {
        int resId = R.string.Presence_Offline;
        switch (presence) {
            case 100:
                resId = R.string.Presence_Available;
                break;
            case 200:
                resId = R.string.Presence_Busy;
                break;
            case 400:
                resId = R.string.Presence_OOO;
                break;
        }
        return resId;
    }

    /**
     * Unlike getPresenceText, this returns a resolved color rather than a resource id. Only 100
     * and 200 have colors, so 400 and every other value get grey.
     */
    public static int getPresenceColor(int presence) {
        int resId = R.color.mxGrey40;
        switch (presence) {
            case 100:
                resId = R.color.mxGreen;
                break;
            case 200:
                resId = R.color.mxDarkYellow;
                break;
        }
        return AppConfig.getColor(resId);
    }

    /**
     * Format the provided epoch time as a date string.
     *
     * @param dateTime the epoch time
     * @return The formatted string of the time
     */
    public static String formatLastSeen(long dateTime) {
        String time = DateUtils.formatDateTime(AppConfig.getContext(), dateTime,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_ABBREV_MONTH);
        return time;
    }
}
