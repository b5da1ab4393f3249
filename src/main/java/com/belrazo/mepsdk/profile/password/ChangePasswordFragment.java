/*
 * Second step of the password change: shows a new-password field with the server's policy rules
 * and sends the old and new passwords to its listener. The MXPasswordView reports validity through
 * onPasswordValid and onPasswordInvalid, which enable or disable the change button. The old
 * password comes from the "password" argument set by the hosting activity. The listener must be
 * set before the view is created because onViewCreated calls it to fetch the rules.
 */
package com.belrazo.mepsdk.profile.password;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.settings.FeatureFlags;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.MXPasswordView;

public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener, MXPasswordView.OnPasswordVerifyListener {

    private MXPasswordView passwordView;
    private Button changeButton;
    private Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // The fragment's own toolbar becomes the activity's action bar, and the options menu
            // is enabled so the up arrow reaches onOptionsItemSelected.
            final Toolbar toolbar = (Toolbar) view.findViewById(R.id.changePasswordToolbar);
            activity.setSupportActionBar(toolbar);
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        passwordView = (MXPasswordView) view.findViewById(R.id.password_view);
        passwordView.setHintText(AppConfig.getString(R.string.Hint_New_Password));
        passwordView.setOnPasswordVerifyListener(this);
        changeButton = (Button) view.findViewById(R.id.changePasswordButton);
        changeButton.setOnClickListener(this);
        TextView summary = (TextView) view.findViewById(R.id.changePasswordTextView2);
        // The summary names the brand when one is configured and falls back to the app name when
        // the brand name is null or empty.
        String brandName = FeatureFlags.getInstance().getBrandName();
        if(!TextUtils.isEmpty(brandName)){
            summary.setText(getString(R.string.Choose_a_new_password_for_signing_into, brandName));
        } else{
            summary.setText(getString(R.string.Choose_a_new_password_for_signing_into, getString(R.string.app_name)));
        }

        // Rules are requested last, so passwordView already exists when the activity calls
        // setPasswordRules back.
        listener.onRequestPasswordRules();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            if (listener != null) {
                listener.onBackClicked();
            }
            // Up is consumed here even when no listener is set, so the default handling never runs
            // for it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.changePasswordButton) {
            // With no network the click does nothing, and the entered password stays in place.
            if (!KeyboardUtil.isNetworkAvailable(getContext())) {
                return;
            }
            ViewUtils2.hideKeyboard(getActivity(), passwordView);
            String oldPassword = getArguments().getString("password");
            String newPassword = passwordView.getPassword();
            listener.onSubmit(oldPassword, newPassword);
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPasswordRules(PasswordPolicy rules) {
        // Rules that arrive before onViewCreated has set passwordView are dropped.
        if (passwordView != null) {
            passwordView.setPasswordRuleVos(rules);
        }
    }

    @Override
    public void onPasswordValid() {
        if (changeButton != null) {
            changeButton.setEnabled(true);
        }
    }

    @Override
    public void onPasswordInvalid() {
        if (changeButton != null) {
            changeButton.setEnabled(false);
        }
    }

    interface Listener {
        void onSubmit(String oldPassword, String newPassword);

        void onBackClicked();

        void onRequestPasswordRules();
    }

}
