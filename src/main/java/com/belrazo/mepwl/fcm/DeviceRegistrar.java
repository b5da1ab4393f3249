/*
 * Sends a push registration token to the board request client only when that client reports
 * ONLINE, and returns true in every case, including a blank token or an offline client.
 */
package com.belrazo.mepwl.fcm;

import android.content.Context;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.isdk.Sdk;
import com.belrazo.util.Log;

public final class DeviceRegistrar {
    private static final String logTag = "DeviceRegistrar";

    public static boolean registerDevice(Context c, String regId) {
        if (StringUtils.isBlank(regId)) {
            return true;
        }

        // An offline token is not sent from here.
        if (BoardRequestClient.getInstance().getOnlineStatus() == Sdk.OnlineStatus.ONLINE) {
            Log.i(logTag, "registering device (regId = " + regId + ")");
            BoardRequestClient.getInstance().registerDevice(regId);
        }

        return true;
    }
}
