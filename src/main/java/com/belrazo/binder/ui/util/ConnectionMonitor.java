package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.core.BelrazoCore;

/**
 * Tells a screen whether the app is linked to the server: 1 when connected, 2 when not (3, while
 * reconnecting, is the screens' own). The callback hears the state now and each change until
 * release.
 */
public class ConnectionMonitor {
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 2;

    private BelrazoCore.ConnectionListener listener;

    public void fetchStatus(final ApiBase.Callback<Integer> callback) {
        release();
        listener = connected -> callback.onCompleted(connected ? CONNECTED : DISCONNECTED);
        BelrazoCore.getInstance().addConnectionListener(listener);
        callback.onCompleted(BelrazoCore.getInstance().isConnected() ? CONNECTED : DISCONNECTED);
    }

    public void release() {
        if (listener != null) {
            BelrazoCore.getInstance().removeConnectionListener(listener);
            listener = null;
        }
    }
}
