/*
 * Declares the account operations a client can call before it has a session: three ways to log in,
 * two ways to register, sending and checking an email verification code, resending a confirmation
 * email, and reading the single sign-on options and the password policy. Every operation returns
 * void and reports through an ApiBase callback. Most complete with Void, so the caller learns only
 * success, or an error code and message.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.isdk.protocol.PasswordPolicy;

import java.util.List;

public interface AuthService extends ApiBase {
    void loginWithEmail(String email, String password, String deviceId, boolean forceLogin, ApiBase.Callback<Void> callback);

    void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, ApiBase.Callback<Void> callback);

    void loginWithAccessToken(String accessToken, ApiBase.Callback<Void> callback);

    void register(String email, String passcode, String invitationToken,
                   String firstName, String lastName, String timeZone, ApiBase.Callback<Void> callback);

    void registerWithQRToken(String email, String verificationCode, String
            firstName, String lastName, String passcode, String qrToken, ApiBase.Callback<Void> callback);

    void sendLocalEmailCode(String email, final ApiBase.Callback<Void> callback);
    void verifyLocalEmailCode(String email, String verificationCode, final ApiBase.Callback<Void> callback);
    void resendConfirmationEmail(String email, final ApiBase.Callback<Void> callback);

    void retrieveSsoOptions(Callback<List<SsoOption>> callback);

    void getPasswordRule(ApiBase.Callback<PasswordPolicy> callback);
}
