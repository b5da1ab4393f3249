package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.AuthService;
import com.belrazo.binder.model.api.AuthServiceImpl;

/**
 * Links the app to a user: by email and password, by an access token, or by the unique id the
 * host's org gave the user.
 */
public class LoginInteractor {
    private final AuthService auth = new AuthServiceImpl();

    /** routeToken goes to the server as the client id; isSandbox is passed on as the forced-login flag. */
    public void loginWithEmail(String email, String password, String routeToken, boolean isSandbox,
                               ApiBase.Callback<Void> callback) {
        auth.loginWithEmail(email, password, routeToken, isSandbox, callback);
    }

    public void loginWithAccessToken(String accessToken, ApiBase.Callback<Void> callback) {
        auth.loginWithAccessToken(accessToken, callback);
    }

    /** The names and email are for the host's records; the server links by the unique id. */
    public void loginWithUniqueId(String firstName, String lastName, String email, String uniqueId,
                                  ApiBase.Callback<Void> callback) {
        auth.loginWithOrgId(null, null, null, uniqueId, callback);
    }
}
