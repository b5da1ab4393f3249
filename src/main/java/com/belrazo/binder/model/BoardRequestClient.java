package com.belrazo.binder.model;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.util.Log;

import java.util.UUID;

/**
 * The app's session with the collaboration server: the client core that the whole layer sends
 * its requests through, with the device's push token.
 */
public class BoardRequestClient extends Sdk {
    private static final String TAG = "BoardRequestClient";
    private static BoardRequestClient instance;

    private String deviceToken;

    private BoardRequestClient() {
        addLinkStateListener((state, errorCode) -> {
            if (state == LinkState.LINKED && deviceToken != null) {
                registerDevice(deviceToken);
            }
        });
    }

    public static synchronized BoardRequestClient getInstance() {
        if (instance == null) {
            instance = new BoardRequestClient();
        }
        return instance;
    }

    public static Sdk getSdk() {
        return getInstance();
    }

    /** Registers this device's push token for the current user. */
    public void registerDevice(String token) {
        Request req = new Request("REGISTER_DEVICE");
        req.setId(UUID.randomUUID().toString());
        req.put("device_token", token);
        send(req, (response, id) -> Log.i(TAG, "registerDevice: {}", response));
    }

    /** Keeps the push token and registers it now if logged in, else on the next login. */
    public void setDeviceToken(String token) {
        deviceToken = token;
        if (isLinked()) {
            registerDevice(token);
        }
    }

    /** Drops the subscription listeners of the session that ended. */
    public void cleanup() {
        clearListeners();
    }
}
