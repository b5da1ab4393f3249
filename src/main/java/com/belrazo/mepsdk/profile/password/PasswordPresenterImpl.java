/*
 * Sends the change-password screen's requests to the backend: the policy rules go through an
 * AuthService and the change itself through the shared ProfileInteractor. A change shows progress
 * on the attached view, then hides it and reports onPasswordChanged, or onChangeError with the
 * server's code and message. attachView must run before changePassword, since the progress call
 * and the callbacks use the view field directly.
 */
package com.belrazo.mepsdk.profile.password;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.AuthService;
import com.belrazo.binder.model.api.AuthServiceImpl;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.util.Log;

public class PasswordPresenterImpl implements ChangePasswordContract.Presenter {

    private ChangePasswordContract.View view;
    private AuthService ruleLoader;

    private static final String logTag = "PasswordPresenterImpl";

    public PasswordPresenterImpl() {

    }

    @Override
    public void initialize(Void aVoid) {
    }

    @Override
    public void detachView() {

    }

    @Override
    public void cleanup() {

    }

    @Override
    public void attachView(ChangePasswordContract.View view) {
        this.view = view;
    }

    @Override
    public void loadPasswordRules(ApiBase.Callback<PasswordPolicy> callback) {
        // The AuthService is created on the first rules request and reused afterwards. The
        // caller's callback receives the result as it comes back.
        if (ruleLoader == null) {
            ruleLoader = new AuthServiceImpl();
        }
        ruleLoader.getPasswordRule(callback);
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        this.view.showProgress();
        ProfileInteractor profileApiClient = ProfileInteractorImpl.getInstance();
        // When no interactor instance is available, no request is sent and neither callback runs.
        if (profileApiClient != null) {
            profileApiClient.changePassword(oldPassword, newPassword, new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(Void profile) {
                    onSuccess(profile);
                }

                public void onSuccess(Void profile) {
                    PasswordPresenterImpl.this.view.hideProgress();
                    PasswordPresenterImpl.this.view.onPasswordChanged();
                }

                @Override
                public void onError(int errorCode, String error) {
                    Log.e(logTag, "changePassword: errorCode={}, message={}", errorCode, error);
                    PasswordPresenterImpl.this.view.hideProgress();
                    PasswordPresenterImpl.this.view.onChangeError(errorCode, error);
                }
            });
        }
    }
}
