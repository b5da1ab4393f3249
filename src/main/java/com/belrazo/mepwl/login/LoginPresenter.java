/*
 * Links the SDK to a domain and runs password or access-token login for the login view. On success
 * it turns on Firebase auto-init and registers the push token, then tells the view whether a
 * password was used. Error 3000 only hides progress; other codes go to showLoginError. The view
 * field is set and cleared by attach and detach, and every callback checks it for null because a
 * result may arrive after the view is detached.
 */
package com.belrazo.mepwl.login;

import org.apache.commons.lang3.StringUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.belrazo.binder.ui.base.BasePresenterImpl;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepSessionManager;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class LoginPresenter extends BasePresenterImpl<LoginContract.View, String> implements
        LoginContract.Presenter {
    private static final String TAG = LoginPresenter.class.getSimpleName();

    @Override
    public void initialize(String baseDomain) {
        // Links to the default domain once, when the presenter is created.
        MepClient.link(baseDomain, null);
    }

    @Override
    public void login(String baseDomain, String email, String password,
                      String clientId, boolean checkProfile, boolean checkTcAgreed) {
        // checkProfile only decides whether progress is shown; it is not passed to the SDK, while
        // checkTcAgreed is.
        if (view != null && checkProfile) view.showProgress();
        Log.i(TAG, "login: baseDomain={}", baseDomain);

        // A blank or null domain skips relinking and keeps the current link.
        if (!StringUtils.isBlank(baseDomain)) {
            //Firstly, we need link domain to server before login
            MepClient.link(baseDomain, null);
        }

        MepSessionManager.linkWithEmail(email, password, clientId,
                checkTcAgreed, new ApiCallback<Void>() {

                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "onCompleted()");
                        // Push setup happens only after a successful login, before the view is
                        // notified.
                        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                        MepClient.registerNotification(FirebaseInstanceId.getInstance().getToken());
                        if (view != null) {
                            view.hideProgress();
                            view.onLoginResult(true);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                        // Code 3000 hides progress without showing any error message.
                        if (errorCode == 3000) {
                            if (view != null) view.hideProgress();
                            return;
                        } else if (view != null) {
                            view.hideProgress();
                            view.showLoginError(errorCode);
                        }
                    }
                });
    }

    @Override
    public void loginWithToken(String baseDomain, final String token, final boolean isSso) {
        // Progress is shown only for SSO token logins.
        if (view != null && isSso) view.showProgress();
        Log.i(TAG, "login: baseDomain={}", baseDomain);

        if (!StringUtils.isBlank(baseDomain)) {
            //Firstly, we need link domain to server before login
            MepClient.link(baseDomain, null);
        }


        MepClient.linkWithAccessToken(token, new ApiCallback<Void>() {

            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "onCompleted()");
                FirebaseMessaging.getInstance().setAutoInitEnabled(true);
                MepClient.registerNotification(FirebaseInstanceId.getInstance().getToken());
                if (view != null) {
                    view.hideProgress();
                    // false tells the view this was not a password login.
                    view.onLoginResult(false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                if (errorCode == 3000) {
                    if (view != null) view.hideProgress();
                    return;
                } else if (view != null) {
                    view.hideProgress();
                    view.showLoginError(errorCode);
                }
            }
        });
    }

    @Override
    public void attachView(LoginContract.View view) {
        super.attachView(view);
        // Stores the view in the field that the login callbacks read.
        this.view = view;
    }

    @Override
    public void detachView() {
        // Clearing the field makes later callbacks skip the view.
        this.view = null;
    }
}
