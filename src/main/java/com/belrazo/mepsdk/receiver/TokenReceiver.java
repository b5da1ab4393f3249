package com.belrazo.mepsdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.app.AppBroadcasts;

/**
 * Hears the device's push token change ({@link AppBroadcasts#ACTION_TOKEN_UPDATED}, the token in
 * the "token" extra) and registers the new one for the linked user.
 */
public class TokenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("token");
        if (AppBroadcasts.ACTION_TOKEN_UPDATED.equals(intent.getAction()) && !TextUtils.isEmpty(token)) {
            BoardRequestClient.getInstance().setDeviceToken(token);
        }
    }
}
