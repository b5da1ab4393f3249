package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.common.framework.R;

/**
 * The one progress dialog of the app: a spinner with an optional message, over the given activity
 * or, for another context, the one in front.
 */
public class ProgressHelper {

    private static Dialog dialog;

    /**
     * Shows the progress, in place of any shown before.
     */
    public static void show(Context context, String message, boolean cancelable) {
        dismiss();
        Activity activity = context instanceof Activity ? (Activity) context : AppConfig.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AppCompatDialog progress = new AppCompatDialog(activity);
        progress.supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        progress.setContentView(R.layout.mx_progress_dialog);
        TextView text = progress.findViewById(R.id.progress_message);
        if (text != null) {
            text.setText(message);
            text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        progress.setCancelable(cancelable);
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        dialog = progress;
    }

    public static void show(Context context, String message) {
        show(context, message, false);
    }

    public static void showProgress(Context context) {
        show(context, null, false);
    }

    public static void showProgress(Context context, boolean cancelable) {
        show(context, null, cancelable);
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Same as {@link #dismiss()}.
     */
    public static void hide() {
        dismiss();
    }

    /**
     * Same as {@link #dismiss()}.
     */
    public static void hideProgress() {
        dismiss();
    }
}
