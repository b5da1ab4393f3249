package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.isdk.protocol.PasswordPolicy;

/**
 * Contract between the activity (View) and its presenter. The presenter takes no init data, hence
 * Void.
 */
public class ChangePasswordContract {

    interface View extends com.belrazo.binder.ui.base.BaseView {

        void onPasswordChanged();

        void onChangeError(int errorCode, String error);

    }

    interface Presenter extends com.belrazo.binder.ui.base.Presenter<View, Void> {

        void changePassword(String oldPassword, String newPassword);

        void loadPasswordRules(ApiBase.Callback<PasswordPolicy> callback);
    }
}
