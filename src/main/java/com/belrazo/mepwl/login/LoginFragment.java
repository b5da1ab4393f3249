/*
 * Login screen. It creates a LoginPresenter, which links to the default domain, and a fingerprint
 * helper, and takes the SSO URL from the arguments or a resource. Typing enables the login button
 * once both email and password are non-empty. attemptLogin checks the email, resolves the base
 * domain and calls the presenter, which replies through showLoginError or onLoginResult. A typed
 * password login passes its credentials to the fingerprint helper before finishing. Fingerprint,
 * token and SSO logins finish at once by opening the main window and closing the activity.
 */
package com.belrazo.mepwl.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.profile.password.ForgotPasswordFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.fingerprint.FingerprintLoginHelper;
import com.belrazo.util.Log;

public class LoginFragment extends Fragment implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener, FingerprintLoginHelper.FingerprintLoginListener, LoginContract.View {

    public static final String TAG = LoginFragment.class.getSimpleName();

    private LoginContract.Presenter presenter;

    private TextView errorView;
    private TextInputEditText siteNameInput;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private TextView ssoLoginView;
    private TextView forgotPasswordView;
    private Button loginButton;
    private ImageView poweredByLogo;
    private ImageButton fingerprintButton;

    private FingerprintLoginHelper fingerprintHelper;
    /**
     * True only between a fingerprint-started login and its result or error; it keeps those
     * credentials from being handed to the helper again.
     */
    private boolean loggingIn;
    /**
     * An empty value hides the SSO link.
     */
    private String ssoUrl;

    @Override
    public void showProgress() {
        // The progress dialog is not cancelable, so it stays until the presenter calls
        // hideProgress.
        ProgressHelper.show(getActivity(), null, false);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LoginPresenter();
        // Linking to the default domain here means a later login with a blank domain still has a
        // link to use.
        presenter.initialize(getString(R.string.moxo_base_domain));
        // Created before onCreateView so initViews can ask whether fingerprint login is available.
        fingerprintHelper = new FingerprintLoginHelper(getActivity());

        Bundle args= getArguments();
        // An sso_idpid argument overrides the resource URL.
        if (args != null && args.containsKey("sso_idpid")) {
            ssoUrl = args.getString("sso_idpid");
        } else {
            ssoUrl = getString(R.string.moxo_sso_url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login, container, false);
        int primaryColor = BrandingManager.getInstance().getPrimaryColor();
        contentView.setBackgroundColor(primaryColor);
        initViews(contentView);

        return contentView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button state changes only when it differs from what both fields require.
        if (!TextUtils.isEmpty(emailInput.getText()) && !TextUtils.isEmpty(passwordInput.getText())) {
            if (!loginButton.isEnabled())
                loginButton.setEnabled(true);
        } else {
            if (loginButton.isEnabled())
                loginButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void initViews(View contentView) {
        errorView = (TextView) contentView.findViewById(R.id.text_error_msg);

        siteNameInput = (TextInputEditText)contentView.findViewById(R.id.login_site_name);
        emailInput = (TextInputEditText)contentView.findViewById(R.id.login_email);
        // Only DONE is handled in onEditorAction; NEXT on the email field falls through to the
        // default focus move because that method returns false.
        emailInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailInput.setOnEditorActionListener(this);
        emailInput.addTextChangedListener(this);

        passwordInput = (TextInputEditText)contentView.findViewById(R.id.login_password);
        passwordInput.addTextChangedListener(this);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        forgotPasswordView = (TextView) contentView.findViewById(R.id.text_forget_password);
        forgotPasswordView.setOnClickListener(this);

        ssoLoginView = (TextView) contentView.findViewById(R.id.sso_login);
        ssoLoginView.setOnClickListener(this);
        boolean ssoEnabled = !TextUtils.isEmpty(ssoUrl);
        ssoLoginView.setVisibility(ssoEnabled ? View.VISIBLE : View.GONE);

        poweredByLogo = (ImageView) contentView.findViewById(R.id.powered_by_belrazo);
        poweredByLogo.setVisibility(FeatureToggles.getInstance().isEnabled(R.bool.hide_belrazo_logo) ? View.GONE : View.VISIBLE);

        loginButton = (Button) contentView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        // The same toggle decides whether resolveBaseDomain reads the site name field.
        boolean showSiteName = FeatureToggles.getInstance().isEnabled(R.bool.enable_site_name);
        contentView.findViewById(R.id.input_site_name).setVisibility(showSiteName ?
                View.VISIBLE : View.GONE);

        fingerprintButton = (ImageButton) contentView.findViewById(R.id.login_fingerprint);
        fingerprintButton.setOnClickListener(this);
        fingerprintButton.setVisibility(fingerprintHelper != null && fingerprintHelper.isAvailable() ?
                View.VISIBLE : View.GONE);

        // Attached after the views exist, because presenter callbacks write to errorView and the
        // inputs; onDestroyView detaches it.
        if (presenter != null) {
            presenter.attachView(this);
        }

        TextView tv = (TextView) contentView.findViewById(R.id.tv_version);
        tv.setText(String.format("%s (%s)", "6.1.7", Integer.valueOf(19071707)));

        // Runs last so that a token login's callbacks find the views and the presenter already
        // attached.
        loginFromArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button: {
                attemptLogin();
            }
            break;
            case R.id.text_forget_password:
                openForgotPassword();
                break;
            case R.id.sso_login:
                openSsoLogin();
                break;
            case R.id.login_fingerprint:
                if (fingerprintHelper != null) {
                    fingerprintHelper.startListening(this);
                }
                break;
            default:
                break;
        }
    }

    private void openForgotPassword() {
        // Shows ForgotPasswordFragment inside the container activity that ActivityRouter returns.
        ViewUtils2.showFragment(getActivity(), ActivityRouter.getContainerActivity(8),
                ForgotPasswordFragment.class.getName(), null, null);
    }

    @Override
    public void showError(String errMsg) {
    }

    @Override
    public void showLoginError(int errorCode) {
        Log.d(TAG, "showLoginError(), errorCode={}", errorCode);
        // A failed fingerprint login resets the helper and clears the flag so the next result is
        // treated as a typed login.
        if (loggingIn && fingerprintHelper != null) {
            loggingIn = false;
            fingerprintHelper.reset();
        }

        if (errorView.getVisibility() != View.VISIBLE)
            errorView.setVisibility(View.VISIBLE);
        // Known server codes get their own messages; any other code, including 1234 from
        // attemptLogin, shows the incorrect email or password message.
        if (errorCode == 3000) {
            errorView.setText(getResources().getString(R.string.Err_User_Not_Online));
        } else if (errorCode == 2010) {
            errorView.setText(getResources().getString(R.string.Msg_org_expired));
        } else if (errorCode == 2080) {
            errorView.setText(getString(R.string.The_account_has_been_locked_please_try_again_later));
        } else if (errorCode == 2083) {
            errorView.setText(getResources().getString(
                    R.string.invalid_account_type_for_this_app_please_contact_your_administrator));
        } else if (errorCode == 2000) {
            errorView.setText(getResources().getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active));
        } else {
            errorView.setText(getResources().getString(R.string.Incorrect_Email_Or_Password));
        }
    }

    @Override
    public void onLoginResult(boolean loginByPwd) {
        // If the login is not processed by password, we need remember that for next launch
        if (!loginByPwd) { // Login by SSO or token
            // Stored so that the next launch knows the last login did not use a password.
            SharedPrefs.putPreference(getContext(), "tag_sso_login", true);
        }

        // Finishes at once when the views are gone, the login came from a fingerprint, or no
        // password was used; only a typed password login goes on to the helper.
        if (emailInput == null || loggingIn || !loginByPwd) {
            if (loggingIn) {
                loggingIn = false;
            }

            finishLoginFlow();
            return;
        }

        String email = emailInput.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            // Hands the email and trimmed password to the fingerprint helper with this as listener
            // and returns; the flow then finishes from a listener callback such as onLoginSuccess.
            fingerprintHelper.login(email, passwordInput.getText().toString().trim(),this);
            return;
        }

        finishLoginFlow();
    }

    private void attemptLogin() {
        // With no network, the tap is ignored and no message is shown.
        if (!KeyboardUtil.isNetworkAvailable(getContext())) {
            return;
        }

        KeyboardUtil.hideKeyboard(getActivity(), getView()); //hide keyboard when try to sign in
        String email = emailInput.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            email = email.replaceAll(" ", "");
        }

        if (!StringUtils.isEmail(email)) {
            // 1234 matches no branch in showLoginError, so it shows the incorrect email or
            // password message.
            showLoginError(1234);
            return;
        }

        // Returns null when the site name toggle is off; the presenter then skips relinking and
        // keeps the domain linked at initialize.
        String baseDomain = resolveBaseDomain();

        if (presenter != null) {
            // The password is sent untrimmed here, but onLoginResult trims it before giving it to
            // the fingerprint helper.
            presenter.login(baseDomain, email, passwordInput.getText().toString(),
                    getString(R.string.moxo_client_id), true, true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
        }
        // Returning false lets the keyboard's default handling go on after the login attempt.
        return false;
    }

    private void finishLoginFlow() {
        MepClient.showMEPWindow(getContext());
        getActivity().finish();
    }

    @Override
    public void onLoginSuccess() {
        finishLoginFlow();
    }

    @Override
    public void onFingerprintLogin(String email, String password) {
        // Set before calling the presenter so the result and error callbacks know the login came
        // from a fingerprint.
        loggingIn = true;
        if (presenter != null) {
            // Uses the domain saved by resolveBaseDomain; the empty default makes the presenter
            // skip relinking.
            String baseDomain = (String)SharedPrefs.getPreference(
                    getContext(), "key_pref_app_base_domain", "");
            presenter.login(baseDomain, email, password, getString(R.string.moxo_client_id), true, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Once detached, late presenter callbacks no longer reach this fragment's released
            // views.
            presenter.detachView();
        }
    }

    private void loginFromArguments() {
        Bundle args= getArguments();
        if (args == null) {
            return;
        }

        // A non-empty token argument starts a token login as soon as the views are ready.
        String token = args.getString("token", "");
        if (!TextUtils.isEmpty(token)) {
            loginWithToken(token);
        }
    }

    private void loginWithToken(final String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }

        if (presenter != null) {
            String baseDomain = resolveBaseDomain();
            // isSso true shows progress, and the result arrives as onLoginResult(false), which
            // stores the SSO flag.
            presenter.loginWithToken(baseDomain, token, true);
        }
    }

    private String resolveBaseDomain() {
        String baseDomain = null;

        // Example: "acme" becomes "acme.belrazo.com" when it has no domain suffix, an empty field
        // falls back to the resource default, and the result is saved for WLApp and fingerprint
        // login.
        if (FeatureToggles.getInstance().isEnabled(R.bool.enable_site_name)) {
            baseDomain = siteNameInput.getText().toString();
            if (TextUtils.isEmpty(baseDomain)) {
                baseDomain = getString(R.string.moxo_base_domain);
            } else if (!KeyboardUtil.hasDomainSuffix(baseDomain)) {
                baseDomain = String.format("%s.belrazo.com", baseDomain);
            }

            SharedPrefs.putPreference(getContext(), "key_pref_app_base_domain", baseDomain);
        }
        return baseDomain;
    }

    private void openSsoLogin() {
        Uri uri = Uri.parse(ssoUrl);
        Log.d(TAG, "sso uri = " + uri.toString());

        // The toggle chooses between the embedded web view and an external browser.
        if (FeatureToggles.getInstance().isEnabled(R.bool.sso_using_embed)) {
            Bundle args = new Bundle();
            args.putString(SsoLoginFragment.EXTRA_LOGIN_URL, uri.toString());

            FragmentManager fm = getFragmentManager();
            Fragment target = new SsoLoginFragment();
            target.setArguments(args);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, target, SsoLoginFragment.TAG);
            // Added to the back stack so Back returns to the login form.
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(uri);
            // If no app can open the URL, nothing happens.
            if (ViewUtils2.isIntentResolvable(getActivity(), i)) {
                startActivity(i);
            }
        }
    }
}
