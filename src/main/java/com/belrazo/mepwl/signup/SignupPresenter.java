package com.belrazo.mepwl.signup;

/**
 * Sign-up with a QR token: mail a code to the email, verify it, then register with a password
 * and names. Attaching the view loads the password rules.
 */
public interface SignupPresenter {
    void initModel(Void arg);

    void attachView(SignupView view);

    void detachView();

    /** force: a resend, whose outcome is not reported. */
    void requestEmailCode(String email, boolean force);

    void verifyEmailCode(String email, String code);

    void submitSignup(String email, String verificationCode, String firstName, String lastName,
                      String password, String qrToken);

    void release();
}
