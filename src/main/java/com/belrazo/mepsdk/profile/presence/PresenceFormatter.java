package com.belrazo.mepsdk.profile.presence;

import android.text.format.DateUtils;

/**
 * Formats presence times for the profile.
 */
public final class PresenceFormatter {

    /** A time relative to now, such as "5 minutes ago"; "" for no time (0). */
    public static String formatTime(long time) {
        return time <= 0 ? "" : DateUtils.getRelativeTimeSpanString(time).toString();
    }

    private PresenceFormatter() {
    }
}
