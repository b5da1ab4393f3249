package com.belrazo.mepsdk.util;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Short messages at the bottom of a screen.
 */
public class ToastUtils {

    /**
     * Shows the text for the duration (a Snackbar length, e.g. -1 for short) under the view's
     * screen.
     */
    public static void show(View view, int textResId, int duration) {
        if (view != null) {
            Snackbar.make(view, textResId, duration).show();
        }
    }

    /**
     * Same as {@link #show(View, int, int)}.
     */
    public static void showMessage(View view, int textResId, int duration) {
        show(view, textResId, duration);
    }
}
