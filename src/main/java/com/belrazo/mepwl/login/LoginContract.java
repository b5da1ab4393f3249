/*
 * Defines the link between the login screen and its presenter. The presenter runs email/password
 * or token login and answers through showLoginError with a numeric code or onLoginResult with
 * whether a password was used.
 */
package com.belrazo.mepwl.login;

import com.belrazo.binder.ui.base.BaseView;

public interface LoginContract {

    public interface View extends BaseView {
        void showLoginError(int error);

        void onLoginResult(boolean loginByPwd);
    }

    public interface Presenter extends com.belrazo.binder.ui.base.Presenter<View, String> {

        /**
         * Login with email and password
         */
        public void login(String baseDomain, String email, String password, String clientId,
                          boolean checkProfile, boolean checkTcAgreed);

        void loginWithToken(String baseDomain, String token, boolean isSso);

    }
}
