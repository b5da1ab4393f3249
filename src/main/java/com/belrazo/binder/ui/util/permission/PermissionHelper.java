package com.belrazo.binder.ui.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions a request code stands for and reports when they are granted.
 * Its owner, a fragment or an activity, hands it the results.
 */
public class PermissionHelper {

    /**
     * Picking a photo from the device's images.
     */
    private static final int PICK_PHOTOS = 20150;
    private static final int PICK_IMAGE = 20151;
    /**
     * Taking a photo with the camera.
     */
    private static final int TAKE_PHOTO = 20170;
    /**
     * Starting a call.
     */
    private static final int CALL = 20190;

    private final Fragment fragment;
    private final Activity activity;
    private final SparseArray<PermissionCallback.Listener> pending = new SparseArray<>();

    public PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    public PermissionHelper(Activity activity) {
        this.fragment = null;
        this.activity = activity;
    }

    static String[] permissionsFor(int requestCode) {
        switch (requestCode) {
            case PICK_PHOTOS:
            case PICK_IMAGE:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            case TAKE_PHOTO:
                return new String[]{Manifest.permission.CAMERA};
            case CALL:
                return new String[]{Manifest.permission.RECORD_AUDIO};
            default:
                return new String[0];
        }
    }

    /**
     * Calls the listener at once when the request's permissions are held, else asks the user for
     * the missing ones and calls it when they are granted.
     */
    public void requestPermission(Context context, int requestCode, PermissionCallback.Listener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissionsFor(requestCode)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted(requestCode);
            }
            return;
        }
        pending.put(requestCode, listener);
        String[] asked = missing.toArray(new String[0]);
        if (fragment != null) {
            fragment.requestPermissions(asked, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback.Listener listener = pending.get(requestCode);
        if (listener == null) {
            return;
        }
        pending.remove(requestCode);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (grantResults.length > 0) {
            listener.onPermissionGranted(requestCode);
        }
    }
}
