package com.belrazo.mepwl.signup;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.PasswordRule;

import java.util.List;

/**
 * The sign-up screen as its presenter sees it.
 */
public interface SignupView extends BaseView {
    /** The code was mailed: the user agrees to the terms before going on. */
    void showTermsOfService();

    /** The email step failed (409: the email is in use). */
    void onSignupError(int errorCode, String errorMessage);

    /** Registration failed with the server's message. */
    void onSignupErrorMessage(String message);

    void onVerifyCodeValid();

    /** The code was refused: 400 invalid, 2070 expired. */
    void onSignupFailed(int errorCode);

    void onSignupComplete();

    void showPasswordRules(List<PasswordRule> rules);
}
