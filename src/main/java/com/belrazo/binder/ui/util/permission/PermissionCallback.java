package com.belrazo.binder.ui.util.permission;

/**
 * Callbacks of {@link PermissionHelper}.
 */
public interface PermissionCallback {

    interface Listener {
        /**
         * The permissions of the request are granted.
         */
        void onPermissionGranted(int requestCode);
    }
}
