package com.belrazo.binder.ui.base;

import android.support.v4.app.DialogFragment;

import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;

/**
 * As {@link BaseFragment}, for a screen that can also show as a dialog: dialogs over it and their
 * clicks, the progress and errors.
 */
public class BaseDialogFragment extends DialogFragment implements DialogCallback, BaseView {

    /**
     * Shows the dialog over this fragment; a CommonDialogFragment reports its clicks here.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        BaseFragment.showDialog(this, dialog, tag);
    }

    @Override
    public void showProgress() {
        ProgressHelper.showProgress(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss();
    }

    @Override
    public void showError(String message) {
        if (getActivity() != null) {
            MXAlertDialog.showAlert(getActivity(), message, null);
        }
    }
}
