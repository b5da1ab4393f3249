package com.belrazo.binder.ui.util;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.common.framework.R;

/**
 * Tells the user that a request failed, in words that fit its error code.
 */
public final class ErrorUtils {
    private ErrorUtils() {
    }

    public static void showError(int errorCode) {
        int message;
        if (errorCode == 403) {
            message = R.string.Error_permission_denied;
        } else if (errorCode == 404) {
            message = R.string.Error_not_found;
        } else if (errorCode == 409) {
            message = R.string.Error_already_exists;
        } else {
            message = R.string.Error_something_went_wrong;
        }
        ViewUtils2.showToast(AppConfig.getContext(), message);
    }
}
