package com.belrazo.binder.ui.base;

import android.view.View;

import com.belrazo.binder.ui.common.CommonDialogFragment;

/**
 * Receives the button clicks of a {@link CommonDialogFragment} and may give it a custom view.
 */
public interface DialogCallback {

    default void onClickPositive(CommonDialogFragment dialog) {
    }

    default void onClickNegative(CommonDialogFragment dialog) {
    }

    /**
     * The dialog's content view, shown below its message; null for none.
     */
    default View getView(CommonDialogFragment dialog) {
        return null;
    }
}
