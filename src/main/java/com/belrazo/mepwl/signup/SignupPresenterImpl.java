/*
 * Connects the signup view to an AuthService: each view request becomes an auth call, and each
 * callback reaches the view only while a view is attached. initModel must run before attachView,
 * because attaching loads the password policy at once and a missing service makes every call a
 * silent no-op. After detachView both references are null, so late callbacks are dropped and
 * further requests do nothing.
 */
package com.belrazo.mepwl.signup;

import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.AuthService;
import com.belrazo.binder.model.api.AuthServiceImpl;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.vo.PasswordRule;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignupPresenterImpl implements SignupPresenter {
    private static final String TAG = "SignupPresenterImpl";

    private SignupView view;
    private AuthService authService;

    /**
     * Package-visible factory used by initModel, so a subclass in this package can supply a
     * different service.
     */
    AuthService createAuthService() {
        return new AuthServiceImpl();
    }

    @Override
    public void initModel(Void arg) {
        authService = createAuthService();
    }

    @Override
    public void attachView(SignupView view) {
        this.view = view;
        // Rules load on every attach, each time delivering a fresh list to the view.
        loadPasswordRules();
    }

    @Override
    public void detachView() {
        view = null;

        if (authService != null) {
            authService = null;
        }
    }

    @Override
    public void requestEmailCode(String email, boolean force) {
        if (authService != null) {
            authService.sendLocalEmailCode(email, new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    // With force true (a resend) both results are dropped, so the view sees
                    // neither the terms dialog nor an email error; with force false, success asks
                    // for terms acceptance before the flow moves on.
                    if (view != null && !force) {
                        view.showTermsOfService();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (view != null && !force) {
                        view.onSignupError(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void verifyEmailCode(String email, String code) {
        if (authService != null) {
            authService.verifyLocalEmailCode(email, code, new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.onVerifyCodeValid();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Every failure goes to onSignupFailed with only its code, and the view
                    // chooses its reaction from that code.
                    if (view != null) {
                        view.onSignupFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void submitSignup(String email, String verificationCode, String firstName, String lastName, String password, String qrToken) {
        // Only whether a QR token exists is logged, not its value.
        Log.i(TAG, "signup: has QR Token={}", !TextUtils.isEmpty(qrToken));
        // lastName is the one field not checked; when any checked field is empty the call returns
        // after a warning and the view gets no callback, so no progress or error appears.
        if (TextUtils.isEmpty(email) ||
                TextUtils.isEmpty(verificationCode) ||
                TextUtils.isEmpty(firstName) ||
                TextUtils.isEmpty(password) ||
                TextUtils.isEmpty(qrToken)) {
            Log.w(TAG, "signup: invalid parameters!");
            return;
        }

        if (authService != null) {
            if(view != null) {
                // Progress is shown only when the request will be sent, and both callbacks hide it
                // before reporting.
                view.showProgress();
            }
            authService.registerWithQRToken(email, verificationCode, firstName, lastName, password, qrToken, new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSignupComplete();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                        view.onSignupErrorMessage(errorMessage);
                    }
                }
            });
        }
    }

    @Override
    public void release() {

    }

    /**
     * Builds rules in a fixed order, character, lowercase, uppercase, digit, special, keeping only
     * counts above zero. Example: a policy with character 8, lowercase 0 and digit 1 yields two
     * rules, character 8 then digit 1. A null policy or an error sends nothing, so the view keeps
     * whatever rules it had.
     */
    private void loadPasswordRules() {
        if (authService != null) {
            authService.getPasswordRule(new ApiBase.Callback<PasswordPolicy>() {
                @Override
                public void onCompleted(PasswordPolicy passwordPolicy) {
                    if (passwordPolicy != null) {
                        List<PasswordRule> rules = new ArrayList<>();

                        if (passwordPolicy.has("character")) {
                            PasswordRule rule = new PasswordRule("character", passwordPolicy.getInt("character"));
                            if (rule.getValue() > 0) {
                                rules.add(rule);
                            }
                        }

                        if (passwordPolicy.has("lowercase")) {
                            PasswordRule rule = new PasswordRule("lowercase", passwordPolicy.getInt("lowercase"));
                            if (rule.getValue() > 0) {
                                rules.add(rule);
                            }
                        }

                        if (passwordPolicy.has("uppercase")) {
                            PasswordRule rule = new PasswordRule("uppercase", passwordPolicy.getInt("uppercase"));
                            if (rule.getValue() > 0) {
                                rules.add(rule);
                            }
                        }

                        if (passwordPolicy.has("digit")) {
                            PasswordRule rule = new PasswordRule("digit", passwordPolicy.getInt("digit"));
                            if (rule.getValue() > 0) {
                                rules.add(rule);
                            }
                        }

                        // The special rule needs both a count and a non-blank character set, and
                        // the set is stored in the rule with the count.
                        if (passwordPolicy.has("special") && passwordPolicy.has("special_characters")) {
                            String specialCharacters = passwordPolicy.getString("special_characters");
                            if (!StringUtils.isBlank(specialCharacters)) {
                                PasswordRule rule = new PasswordRule("special", passwordPolicy.getInt("special"), specialCharacters);
                                if (rule.getValue() > 0) {
                                    rules.add(rule);
                                }
                            }
                        }

                        if (view != null) {
                            view.showPasswordRules(rules);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // do nothing
                }
            });
        }
    }
}
