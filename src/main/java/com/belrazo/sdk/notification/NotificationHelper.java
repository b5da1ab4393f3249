package com.belrazo.sdk.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Reads the server's push payloads (as intent extras): action_loc_key names the kind, arg1 the
 * title and arg2 the text; board_id, feed_sequence and session_key point at the chat or meet.
 */
public final class NotificationHelper {
    /** A chat message. */
    public static final int TYPE_CHAT = 100;
    /** A meet (invitation or start). */
    public static final int TYPE_MEET = 200;

    private NotificationHelper() {
    }

    public static boolean isValidRemoteNotification(Intent intent) {
        return intent != null && !TextUtils.isEmpty(intent.getStringExtra("action_loc_key"));
    }

    /** TYPE_MEET, TYPE_CHAT, or 0 when the payload is not the server's. */
    public static int getValidNotificationType(Intent intent) {
        if (!isValidRemoteNotification(intent)) {
            return 0;
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("session_key"))) {
            return TYPE_MEET;
        }
        return TYPE_CHAT;
    }

    public static String getNotificationMessageText(Context context, Intent intent) {
        return intent == null ? null : intent.getStringExtra("arg2");
    }
}
