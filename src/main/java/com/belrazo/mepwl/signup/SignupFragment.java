/*
 * Drives a four-step signup wizard held in a ViewFlipper: email entry (child 0), email-code
 * verification (1), password (2) and name/profile (3). User actions go to the presenter, and its
 * results come back through the SignupView callbacks, which advance the flipper, show errors or
 * open dialogs. A Handler delays the step change after a code check and times the 30-second resend
 * cooldown. Text watchers gate each step's continue button, and the two dialogs are told apart by
 * their fragment tags. The owning activity asks handleBackPressed whether the up button may leave
 * the screen.
 */
package com.belrazo.mepwl.signup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.widget.BrandingButtonWithBorder;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.branding.widget.button.BrandingButton;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.binder.ui.widget.MXListView;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.fingerprint.FingerprintLoginHelper;
import com.belrazo.mepwl.widget.MXVerifyCodeView;
import com.belrazo.util.Log;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the click and editor-action listener, so onClick and onEditorAction
 * dispatch on view id and IME action.
 */
public class SignupFragment extends BaseFragment<SignupPresenter> implements View.OnClickListener, TextView.OnEditorActionListener, SignupView {
    private static final String TAG = "SignupFragment";

    private ViewFlipper viewFlipper;
    private BrandingButton emailContinueButton;
    private BrandingButton passwordContinueButton;
    private BrandingButton startCollaboratingButton;
    private BrandingButtonWithBorder resendCodeButton;
    private BrandingTextView openEmailAppButton;
    private TextInputLayout emailInputLayout;
    private TextInputEditText emailEditText;
    private TextInputEditText passwordEditText;
    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextView verifyCodeResult;
    private MXVerifyCodeView verifyCodeView;
    private MXListView passwordRulesList;
    private PasswordRulesAdapter passwordRulesAdapter;
    /**
     * Set only when the verify view reports a full code, and sent later with the final signup
     * request.
     */
    private String verificationCode;
    /**
     * Apps that answer a mailto SENDTO intent, refreshed on each open-email tap; context menu item
     * ids are indexes into this list, so it must not change between showing the menu and a
     * selection.
     */
    private List<ResolveInfo> resolveInfos = new ArrayList<>();

    /**
     * Read once in onCreate from the arguments; null when none were given, in which case the
     * presenter refuses to submit.
     */
    private String qrToken;
    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing clears any error left by showSignupError, and the continue button follows the
            // email check live, so an address the server rejected stays blocked only until it is
            // edited.
            if (emailInputLayout !=null ) {
                emailInputLayout.setErrorEnabled(false);
            }
            if(emailContinueButton !=null ) {
                emailContinueButton.setEnabled(StringUtils.isEmail(s.toString()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validity is judged by the adapter against the rules the presenter delivered through
            // showPasswordRules.
            if (passwordRulesAdapter != null) {
                if (passwordRulesAdapter.isPasswordValid(s.toString()) ) {
                    passwordContinueButton.setEnabled(true);
                } else {
                    passwordContinueButton.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher firstNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both name watchers share updateContinueButton, so the button tracks the pair of
            // fields rather than only the one being edited.
            updateContinueButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher lastNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateContinueButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // 0: code accepted, 1: code rejected, 2: resend button may be enabled again
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch(msg.what) {
                // Posted 1500 ms after a valid code, so the Completed mark is seen before the
                // flipper moves to the password step; up navigation is hidden because back does
                // nothing from the password step.
                case 0:
                    showNextStep();
                    passwordEditText.requestFocus();
                    setActionBarNavigation(false);
                    break;
                // Posted 1500 ms after a rejected code, leaving the Invalid Code message visible
                // for that time before the input is cleared and re-enabled.
                case 1:
                    verifyCodeView.setEnabled(true);
                    verifyCodeView.clearCode();
                    setButtonsEnabled(true);
                    if (verifyCodeResult != null) {
                        verifyCodeResult.setVisibility(View.GONE);
                    }
                    break;
                // Ends the resend cooldown; while this message is pending, setButtonsEnabled keeps
                // the resend button disabled.
                case 2:
                    if (resendCodeButton != null) {
                        resendCodeButton.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read before any view exists, and the presenter is built and its model
        // initialised here so that attachView in onViewCreated finds an auth service.
        qrToken = getQrToken();
        presenter = new SignupPresenterImpl();

        presenter.initModel(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViewFlipper(view);
        bindEmailViews(view);
        bindCodeViews(view);
        bindPasswordViews(view);
        bindNameViews(view);
        updateTitle();
        // Attached last because attaching starts the password-rule load, whose result goes into
        // the adapter created in bindPasswordViews.
        presenter.attachView(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void bindViewFlipper(View view) {
        viewFlipper = (ViewFlipper) view.findViewById(R.id.signup_viewflipper);
    }

    private void bindEmailViews(View view) {
        emailInputLayout = (TextInputLayout) view.findViewById(R.id.ti_email);
        emailEditText = (TextInputEditText) view.findViewById(R.id.et_email);
        emailEditText.addTextChangedListener(emailWatcher);
        emailContinueButton = (BrandingButton) view.findViewById(R.id.btn_email_continue);
        emailContinueButton.setOnClickListener(this);
    }

    private void bindCodeViews(View view) {
        verifyCodeView = (MXVerifyCodeView) view.findViewById(R.id.verify_email_code);
        // Fires once the code view holds a full code; the input and side buttons stay locked until
        // onVerifyCodeValid or onSignupFailed answers, and the code is kept for the final
        // submission.
        verifyCodeView.setOnCodeFinishListener(code -> {
            verificationCode = code;
            showProgress();
            verifyCodeView.setEnabled(false);
            setButtonsEnabled(false);
            if (presenter != null) {
                presenter.verifyEmailCode(emailEditText.getText().toString(), code);
            }
        });

        verifyCodeResult = (TextView) view.findViewById(R.id.verify_code_result);
        openEmailAppButton = (BrandingTextView) view.findViewById(R.id.open_email_app);
        openEmailAppButton.setOnClickListener(this);
        resendCodeButton = (BrandingButtonWithBorder) view.findViewById(R.id.resend_code_button);
        resendCodeButton.setOnClickListener(this);
    }

    private void bindPasswordViews(View view) {
        passwordEditText = (TextInputEditText) view.findViewById(R.id.et_password);
        passwordEditText.addTextChangedListener(passwordWatcher);
        passwordRulesList = (MXListView) view.findViewById(R.id.password_rules);
        passwordRulesAdapter = new PasswordRulesAdapter(getContext());
        passwordRulesList.setAdapter(passwordRulesAdapter);
        passwordContinueButton = (BrandingButton) view.findViewById(R.id.password_continue);
        passwordContinueButton.setOnClickListener(this);
    }

    private void bindNameViews(View view) {
        firstNameEditText = (TextInputEditText) view.findViewById(R.id.et_first_name);
        firstNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstNameEditText.setOnEditorActionListener(this);
        firstNameEditText.addTextChangedListener(firstNameWatcher);

        lastNameEditText = (TextInputEditText) view.findViewById(R.id.et_last_name);
        lastNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lastNameEditText.setOnEditorActionListener(this);
        lastNameEditText.addTextChangedListener(lastNameWatcher);
        startCollaboratingButton = (BrandingButton) view.findViewById(R.id.start_collaborating);
        startCollaboratingButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The email and resend buttons do not move the flipper here; the flow advances only after
        // the presenter reports success and the terms dialog is accepted.
        if (v.getId() == R.id.btn_email_continue) {
            setActionBarNavigation(true);
            if (presenter != null) {
                // force is false, so the presenter reports back: success opens the terms dialog,
                // failure marks the email field.
                presenter.requestEmailCode(emailEditText.getText().toString(), false);
            }
        } else if (v.getId() == R.id.resend_code_button) {
            resendCode();
        } else if (v.getId() == R.id.password_continue) {
            // Password validity was already enforced by passwordWatcher enabling this button, so
            // the tap moves to the profile step without a server call.
            setActionBarNavigation(false);
            showNextStep();
            firstNameEditText.requestFocus();
        } else if (v.getId() == R.id.open_email_app) {
            openEmailApp();
        } else if (v.getId() == R.id.start_collaborating) {
            submitSignup();
        }

        // Runs after every click; for the email button the flipper has not moved yet, so the title
        // changes only when later steps call showNextStep.
        updateTitle();
    }

    private void updateTitle() {
        if(this.viewFlipper != null) {
            String title = "";
            // Child indexes must match the flipper's layout order; an index outside 0 to 3 leaves
            // the title unchanged.
            switch (this.viewFlipper.getDisplayedChild()) {
                case 0:     // email input
                case 2:     // password input
                    title = getContext().getString(R.string.Sign_Up);
                    break;
                case 1:     // verify email
                    title = getContext().getString(R.string.Verify_Email);
                    break;
                case 3:     // profile input
                    title = getContext().getString(R.string.Create_Profile);
                    break;
                default:
                    break;
            }
            if(!TextUtils.isEmpty(title)) {
                ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(title);
            }
        }
    }

    private void resendCode() {
        if (presenter != null) {
            // force is true, so the presenter drops the result: a resend shows no terms dialog and
            // no email error.
            presenter.requestEmailCode(emailEditText.getText().toString(), true);
            resendCodeButton.setEnabled(false);
            // Example: a resend at time t disables the button and posts message 2 for t+30 s; a
            // rejected code at t+10 s calls setButtonsEnabled(true), but the pending message keeps
            // resend disabled until t+30 s.
            handler.sendEmptyMessageDelayed(2, 30*1000);
        }
    }

    private void showTermsDialog() {
        ViewUtils2.hideKeyboard(getActivity());
        CommonDialogFragment dialog = new CommonDialogFragment.Builder(getActivity())
                .setTitle(R.string.Terms_of_Service)
                .setMessage(R.string.Before_you_can_complete_registration_you_will_need_to_agree_to_our_terms_of_service_privacy_policy)
                .setNegativeButton(R.string.View_terms_policies, this)
                .setPositiveButtonText(getString(R.string.I_agree).toUpperCase(), this)
                .build();
        // The tag is how onClickPositive and onClickNegative tell this dialog from the
        // code-expired one.
        super.showDialog(dialog, "terms_of_service");
    }

    private void showCodeExpiredDialog() {
        ViewUtils2.hideKeyboard(getActivity());
        CommonDialogFragment dialog = new CommonDialogFragment.Builder(getActivity())
                .setTitle(R.string.Code_Expired)
                .setMessage(R.string.For_security_reasons_we_disabled_your_verification_code)
                .setNegativeButton(R.string.Change_Email, this)
                .setPositiveButton(R.string.Resend_Code, this)
                .build();
        // Not cancelable, so the user must pick either a new email or a resent code.
        dialog.setCancelable(false);
        super.showDialog(dialog, "code_expired");
    }

    @Override
    public void onClickPositive(CommonDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Agreeing to the terms is what moves the flow from email entry to code verification.
        if ("terms_of_service".equals(dialog.getTag())) {
            showNextStep();
        } else if ("code_expired".equals(dialog.getTag())) {
            // Clears the stale code and re-enables input before the new code is requested.
            resetVerifyCodeView();
            resendCode();
        }
    }

    @Override
    public void onClickNegative(CommonDialogFragment dialog) {
        super.onClickNegative(dialog);

        // Viewing the terms only opens the URL from AppConfig when one is set; the flipper stays
        // on the email step.
        if ("terms_of_service".equals(dialog.getTag())) {
            URL termsUrl = AppConfig.getInstance().getTermsUrl();
            if (termsUrl != null) {
                ViewUtils2.openUrl(getActivity(), termsUrl);
            }
        } else if ("code_expired".equals(dialog.getTag())) {
            if (verifyCodeView != null) {
                verifyCodeView.clearCode();
            }
            if (viewFlipper != null) {
                // Change Email cancels the resend cooldown and returns to the email step; the
                // entered email is kept because showPrevious does not pass through showNextStep's
                // field clearing.
                handler.removeMessages(2);
                viewFlipper.showPrevious();
                updateTitle();
            }
        }
    }

    @Override
    public void onSignupComplete() {
        // Signs in with the email and password just registered; on success the main window opens
        // and this activity is finished.
        FingerprintLoginHelper fingerprintHelper = new FingerprintLoginHelper(getActivity());
        fingerprintHelper.login(emailEditText.getText().toString(), passwordEditText.getText().toString(), new FingerprintLoginHelper.FingerprintLoginListener() {
            @Override
            public void onLoginSuccess() {
                MepClient.showMEPWindow(getContext());
                getActivity().finish();
            }

            @Override
            public void onLoginFailed(String loginName, String errorMessage) {
            }
        });
    }


    @Override
    public void showPasswordRules(List<PasswordRule> rules) {
        // The adapter both displays the rules and, through isPasswordValid, judges the password
        // against them.
        if (passwordRulesAdapter != null) {
            passwordRulesAdapter.setRules(rules);
            passwordRulesAdapter.notifyDataSetChanged();
        }
        return;
    }

    @Override
    public void showTermsOfService() {
        showTermsDialog();
    }

    @Override
    public void onSignupError(int errorCode, String errorMessage) {
        showSignupError(errorCode, errorMessage);
    }

    @Override
    public void onSignupErrorMessage(String message) {
        MXAlertDialog.show(getContext(), message, R.string.OK, () -> {
        });
    }

    private void showSignupError(int errorCode, String errorMessage) {
        if (emailInputLayout != null) {
            emailInputLayout.setErrorEnabled(true);
            // 409 gets a fixed email-in-use message and any other code shows the server's text;
            // the continue button is then disabled until the email is edited, because emailWatcher
            // re-enables it.
            if (errorCode == 409) {
                emailEditText.setError(getString(R.string.Email_is_already_in_use));
            } else {
                emailEditText.setError(errorMessage);
            }
        }

        if(emailContinueButton != null) {
            emailContinueButton.setEnabled(false);
        }
    }

    @Override
    public void onVerifyCodeValid() {
        showVerifyResult(true);
    }

    @Override
    public void onSignupFailed(int errorCode) {
        hideProgress();
        // 400 shows Invalid Code with a delayed reset through message 1, 2070 opens the
        // code-expired dialog, and any other code resets the verify view at once with no message.
        if (errorCode == 400) {
            showVerifyResult(false);
        } else if (errorCode == 2070) {
            showCodeExpiredDialog();
        } else {
            resetVerifyCodeView();
        }
    }

    private void showVerifyResult(boolean valid) {
        hideProgress();
        if (verifyCodeResult != null) {
            verifyCodeResult.setVisibility(View.VISIBLE);
            verifyCodeResult.setTextColor(valid ? getContext().getColor(R.color.password_rule_right) : getContext().getColor(R.color.password_rule_error));
            verifyCodeResult.setText(valid ? getContext().getString(R.string.Completed) : getContext().getString(R.string.Invalid_Code));
            if (valid) {
                verifyCodeResult.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getDrawable(R.drawable.ic_checkmark), null, null);
            } else {
                verifyCodeResult.setCompoundDrawablesWithIntrinsicBounds(null, getContext().getDrawable(R.drawable.ic_email_error), null, null);
            }
        }

        // Message 0 or 1 follows 1500 ms later, so the result text stays visible before the next
        // step or the reset.
        if (valid) {
            handler.sendEmptyMessageDelayed(0, 1500);
        } else {
            handler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        if (openEmailAppButton != null) {
            openEmailAppButton.setEnabled(enabled);
        }
        if (resendCodeButton != null) {
            // Resend stays disabled while a cooldown message is pending, even when enabled is
            // true.
            resendCodeButton.setEnabled(enabled && !handler.hasMessages(2));
        }
    }

    /**
     * Up navigation is shown only on the verify step: turned on by the email button and off again
     * at the password step.
     */
    private void setActionBarNavigation(boolean hasUp) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(hasUp);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(hasUp);
    }

    /**
     * The presenter checks these fields and returns without a request when a required one is
     * empty, qrToken included.
     */
    private void submitSignup() {
        if (presenter != null) {
            presenter.submitSignup(emailEditText.getText().toString(),
                    verificationCode,
                    firstNameEditText.getText().toString(),
                    lastNameEditText.getText().toString(),
                    passwordEditText.getText().toString(),
                    qrToken);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // NEXT from the first name moves focus to the last name; DONE from the last name submits
        // directly, like tapping the start button.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (lastNameEditText != null) {
                lastNameEditText.requestFocus();
            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitSignup();
        }
        // Returning false lets the system also run its default handling for the action.
        return false;
    }

    @Override
    public void onDestroyView() {
        if (emailEditText != null) {
            emailEditText.removeTextChangedListener(emailWatcher);
        }
        if (passwordEditText != null) {
            passwordEditText.removeTextChangedListener(passwordWatcher);
        }
        if (firstNameEditText != null) {
            firstNameEditText.removeTextChangedListener(firstNameWatcher);
        }
        if (lastNameEditText != null) {
            lastNameEditText.removeTextChangedListener(lastNameWatcher);
        }
        // Drops pending step changes and the cooldown so no delayed message touches views after
        // they are gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showNextStep() {
        if (viewFlipper != null) {
            // ViewFlipper wraps from the last child back to the first, so case 0 is reached only
            // by stepping past the profile step.
            viewFlipper.showNext();
            switch(viewFlipper.getDisplayedChild()) {
                case 0:
                    if (emailEditText != null) {
                        emailEditText.setText("");
                    }
                    break;
                // Entering verification clears any previous code and result and starts the
                // 30-second resend cooldown.
                case 1:
                    resetVerifyCodeView();
                    if (resendCodeButton != null) {
                        resendCodeButton.setEnabled(false);
                        handler.sendEmptyMessageDelayed(2, 30*1000);
                    }
                    break;
                // Leaving verification cancels the cooldown; the password field is emptied on each
                // arrival.
                case 2:
                    handler.removeMessages(2);
                    if (passwordEditText != null) {
                        passwordEditText.setText("");
                    }
                    break;
                case 3:
                    if (firstNameEditText != null) {
                        firstNameEditText.setText("");
                    }
                    if (lastNameEditText != null) {
                        lastNameEditText.setText("");
                    }
                    break;
                default:
                    break;
            }
            updateTitle();
        }
    }

    /**
     * Returns the verify step to its input state: code cleared and editable, side buttons
     * re-enabled subject to the cooldown, result text hidden.
     */
    private void resetVerifyCodeView() {
        if (verifyCodeView != null) {
            verifyCodeView.setEnabled(true);
            verifyCodeView.clearCode();
        }
        setButtonsEnabled(true);
        if (verifyCodeResult != null) {
            verifyCodeResult.setVisibility(View.GONE);
        }
    }
    private void openEmailApp() {
        try {
            // The mailto URI is used only to find which apps handle email; the chosen app is
            // opened at its launcher entry, not at a compose screen.
            Uri emailUri = Uri.parse("mailto:" + emailEditText.getText());
            Intent emailAppIntent = new Intent(Intent.ACTION_SENDTO, emailUri);
            PackageManager pm = getActivity().getPackageManager();
            resolveInfos = pm.queryIntentActivities(emailAppIntent, 0);

            // One handler is launched directly, several are offered in a context menu on the
            // button, and none is only logged; exceptions are printed rather than thrown.
            if (resolveInfos.size() == 1) {
                try {
                    Intent emailIntent = pm.getLaunchIntentForPackage(resolveInfos.get(0).activityInfo.packageName);
                    if(emailIntent == null)
                    {
                        Log.i(TAG, "APP not found!");
                    }
                    startActivity(emailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resolveInfos.size() > 1) {
                // Menu item ids are list indexes read back in onContextItemSelected; the listener
                // is set on each tap so the menu reflects the latest query.
                openEmailAppButton.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
                    if (resolveInfos.size() > 0) {
                        for (int i = 0; i < resolveInfos.size(); i++) {
                            menu.add(1, i, i, resolveInfos.get(i).activityInfo.loadLabel(getActivity().getPackageManager()));
                        }
                    }
                });
                openEmailAppButton.showContextMenu();
            } else {
                Log.i(TAG, "No Email APP Installed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            PackageManager pm = getActivity().getPackageManager();
            Intent emailIntent = new Intent();
            // The item id is the index into resolveInfos given by the context menu listener.
            emailIntent = pm.getLaunchIntentForPackage(resolveInfos.get(item.getItemId()).activityInfo.packageName);
            if(emailIntent == null)
            {
                Log.i(TAG, "APP not found!");
            }
            startActivity(emailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onContextItemSelected(item);
    }

    private void updateContinueButton() {
        // Enabled only when both names are non-empty; whitespace counts as text, since
        // TextUtils.isEmpty checks only length.
        if(TextUtils.isEmpty(firstNameEditText.getText()) || TextUtils.isEmpty(lastNameEditText.getText())) {
            startCollaboratingButton.setEnabled(false);
        } else {
            startCollaboratingButton.setEnabled(true);
        }
    }

    private String getQrToken() {

        // Returns null without arguments; SignupActivity supplies a bundle, though the token
        // inside may itself be null.
        if(getArguments() == null)
        {
            return null;
        }

        return getArguments().getString("qr_token");
    }

    // Returns true when the first step is shown and the activity may handle the back press.
    public boolean handleBackPressed() {
        boolean handle = false;
        // At the verify step, back returns to email entry and drops all pending messages,
        // including the cooldown and any delayed step change; returning false keeps the activity
        // open.
        if(this.viewFlipper != null && this.viewFlipper.getDisplayedChild() == 1) {
            ViewUtils2.hideKeyboard(getActivity());
            handler.removeCallbacksAndMessages(null);
            this.viewFlipper.showPrevious();
            updateTitle();
            return false;
        }
        updateTitle();
        // From the password or profile step nothing moves and false is returned, so the up button
        // has no effect there.
        if(this.viewFlipper.getDisplayedChild() == 0) {
            handle = true;
        }
        return handle;
    }
}
