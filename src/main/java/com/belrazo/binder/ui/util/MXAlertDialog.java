package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

/**
 * Alerts with one button and confirmations with two. They show over the given activity or, for
 * another context, over the one in front; without one, nothing shows.
 */
public class MXAlertDialog {

    private static final String TAG = "MXAlertDialog";

    /**
     * Told once when the alert goes away, by its button or otherwise.
     */
    public interface OnButtonClickListener {
        void onClick();
    }

    public interface ActionListener {
        void onPositive();

        void onNegative();
    }

    private static AlertDialog.Builder builder(Context context) {
        Activity activity = context instanceof Activity ? (Activity) context : AppConfig.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "no activity to show the alert in");
            return null;
        }
        return AppConfig.getInstance().getDialogFactory().createBuilder(activity);
    }

    /**
     * Shows the alert, with a title when given and the button's text; the listener may be null.
     */
    public static AlertDialog showAlert(Context context, String title, String message, int buttonResId,
                                        final OnButtonClickListener listener) {
        AlertDialog.Builder builder = builder(context);
        if (builder == null) {
            return null;
        }
        builder.setTitle(title).setMessage(message).setPositiveButton(buttonResId, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        return builder.show();
    }

    public static AlertDialog showAlert(Context context, String message, int buttonResId,
                                        OnButtonClickListener listener) {
        return showAlert(context, null, message, buttonResId, listener);
    }

    /**
     * The alert with an OK button.
     */
    public static AlertDialog showAlert(Context context, String message, OnButtonClickListener listener) {
        return showAlert(context, null, message, R.string.OK, listener);
    }

    /**
     * Same as {@link #showAlert(Context, String, OnButtonClickListener)}.
     */
    public static AlertDialog show(Context context, String message, OnButtonClickListener listener) {
        return showAlert(context, message, listener);
    }

    /**
     * Same as {@link #showAlert(Context, String, int, OnButtonClickListener)}.
     */
    public static AlertDialog show(Context context, String message, int buttonResId,
                                   OnButtonClickListener listener) {
        return showAlert(context, message, buttonResId, listener);
    }

    /**
     * Same as {@link #showAlert(Context, String, int, OnButtonClickListener)}.
     */
    public static AlertDialog showMessage(Context context, String message, int buttonResId,
                                          OnButtonClickListener listener) {
        return showAlert(context, message, buttonResId, listener);
    }

    /**
     * Asks to confirm: the positive button calls onPositive, the negative button or a cancel
     * onNegative.
     */
    public static AlertDialog showConfirm(Context context, String title, String message, int positiveResId,
                                          int negativeResId, final ActionListener listener) {
        AlertDialog.Builder builder = builder(context);
        if (builder == null) {
            return null;
        }
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPositive();
                        }
                    }
                })
                .setNegativeButton(negativeResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onNegative();
                        }
                    }
                });
        return builder.show();
    }
}
