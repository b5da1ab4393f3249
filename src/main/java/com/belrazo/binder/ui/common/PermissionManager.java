package com.belrazo.binder.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the app holds the permissions that the actions it gates need.
 */
public class PermissionManager {

    private static final PermissionManager INSTANCE = new PermissionManager();

    private Context context;

    public static void init(Context context) {
        INSTANCE.context = context.getApplicationContext();
    }

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when the app may reach the network, which the actions it gates go through (a step's
     * action is posted to its transaction's callback URL). The runtime permissions of the
     * manifest (camera, microphone, storage) are asked for where they are used, not here.
     */
    public boolean isPermitted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }
}
