package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.util.Log;

/**
 * Handles the pushes the app acts on itself instead of showing them in the notification bar: a
 * meet the user is called into ("session_key" names it, arg1 and arg2 say who and what). While
 * the app is in front it asks whether to join, and joins on yes.
 */
public final class NotificationHandler {
    private static final String TAG = "NotificationHandler";

    private NotificationHandler() {
    }

    public static void handleNotification(Context context, Intent intent) {
        final String meetId = intent.getStringExtra("session_key");
        if (TextUtils.isEmpty(meetId) || !MepClient.isLinked()) {
            Log.w(TAG, "handleNotification: no meet or not linked, intent={}", intent.getExtras());
            return;
        }
        MXAlertDialog.showConfirm(AppConfig.getCurrentContext(), intent.getStringExtra("arg1"),
                MepClient.getNotificationMessageText(context, intent), R.string.Join, R.string.Decline,
                new MXAlertDialog.ActionListener() {
                    @Override
                    public void onPositive() {
                        MepClient.joinMeet(meetId, null);
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }
}
