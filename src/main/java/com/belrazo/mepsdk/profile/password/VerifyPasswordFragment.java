/*
 * First step of the password change: takes the current password, enables the verify button only
 * while the field holds text, and hands the typed value to its listener. The forgot-password link
 * and the toolbar's up arrow are also forwarded to the listener. The hosting activity sets that
 * listener before adding the fragment and sets it again after a restore.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.mepsdk.R;

public class VerifyPasswordFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private EditText passwordEditText;
    private Button verifyButton;
    private BrandingTextView forgotPasswordView;
    private Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_verify_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // As in the change step, the toolbar becomes the action bar and the menu is enabled so
            // the up arrow arrives in onOptionsItemSelected.
            final Toolbar toolbar = (Toolbar) view.findViewById(R.id.verifyPasswordToolbar);
            activity.setSupportActionBar(toolbar);
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        passwordEditText = (EditText) view.findViewById(R.id.verifyPasswordEditText);
        passwordEditText.addTextChangedListener(this);
        verifyButton = (Button) view.findViewById(R.id.verifyPasswordButton);
        verifyButton.setOnClickListener(this);
        forgotPasswordView = (BrandingTextView) view.findViewById(R.id.verifyForgotPassword);
        forgotPasswordView.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            if (listener != null) {
                listener.onBackClicked();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The field's own text is checked rather than s. An empty field disables the button and
        // any character enables it, and the isEnabled checks skip calls that would change nothing.
        if (TextUtils.isEmpty(passwordEditText.getText()) || TextUtils.isEmpty(passwordEditText.getText())) {
            if (verifyButton.isEnabled()) {
                verifyButton.setEnabled(false);
            }
        } else {
            if (!verifyButton.isEnabled()) {
                verifyButton.setEnabled(true);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.verifyPasswordButton) {
            // The text is passed on as typed, with no local check; the activity carries it to the
            // change step as the old password.
            listener.onVerify(passwordEditText.getText().toString());
        } else if (id == R.id.verifyForgotPassword) {
            listener.onForgotPassword();
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the hosting activity; onVerify receives the field's text at the moment of the
     * click.
     */
    interface Listener {
        void onForgotPassword();
        void onVerify(String current);

        void onBackClicked();
    }
}
