/*
 * Builds a terms alert whose negative button forwards to TermsDialogListener.onViewPolicies and
 * whose positive button forwards to onAgree.
 */
package com.belrazo.mepwl.onboarding.password;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belrazo.mepwl.R;

public final class TermsDialogFragment extends DialogFragment {

    public interface TermsDialogListener {
        void onViewPolicies();
        void onAgree();
    }

    /**
     * Not saved with the fragment's state, so after recreation it is null until the owner sets it
     * again. Until then, button presses forward nothing.
     */
    private TermsDialogListener listener;

    public void setListener(TermsDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Terms_of_Service)
                .setMessage(R.string.msg_terms_privacy)
                .setNegativeButton(R.string.view_terms_policies, (dialog, which) -> {
                    if (listener != null) {
                        listener.onViewPolicies();
                    }
                })
                .setPositiveButton(R.string.I_agree, (dialog, which) -> {
                    if (listener != null) {
                        listener.onAgree();
                    }
                });
        return builder.create();
    }
}
