/*
 * Turns each account operation into one named protocol command for the SDK, filling in only the
 * parameters that command needs. The three login methods share the LOGIN command and differ by the
 * type parameter: local_user, client or token. Optional string arguments are added only when
 * non-empty, so the request lacks the key instead of carrying a blank value. Two reads parse the
 * response content: getPasswordRule takes its rule object, and retrieveSsoOptions builds SsoOption
 * entries from its idps list.
 */
package com.belrazo.binder.model.api;

import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.binder.model.util.CollectionUtils;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each method builds one Request with a fresh random request id and sends it through the SDK
 * taken from BoardRequestClient at construction. A SUCCESS status maps to onCompleted and anything
 * else to onError, with the server's code and message. A null callback is allowed: the request is
 * still sent and the outcome is dropped.
 */
public class AuthServiceImpl implements AuthService {
    private static final String TAG = "AuthServiceImpl";

    /**
     * Read once in the constructor and not reassigned in this class, so later changes to what
     * BoardRequestClient.getSdk returns do not reach this object. The methods that test it throw
     * IllegalStateException when it is null.
     */
    private Sdk sdk;

    public AuthServiceImpl() {
        this.sdk = BoardRequestClient.getSdk();
    }

    @Override
    public void loginWithEmail(String email, String password, String deviceId, boolean forceLogin, final ApiBase.Callback<Void> callback) {
        // Checked before any request is built, so a missing SDK fails at call time rather than
        // inside the send.
        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");
        Request req = new Request("LOGIN");
        // A random UUID gives every call its own request id.
        req.setRequestId(java.util.UUID.randomUUID().toString());
        // local_user selects email and password login among the three LOGIN variants.
        req.addParam("type", "local_user");
        req.addParam("email", email);
        req.addParam("password", password);
        // Sent as a boolean on every call, false included, unlike the optional string parameters.
        req.addParam("force_login", forceLogin);
        // deviceId is sent under the client_id key, and only when non-empty; null or an empty
        // string leaves the key off.
        if (!TextUtils.isEmpty(deviceId)) {
            req.addParam("client_id", deviceId);
        }

        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "loginWithEmail(), response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        // With a Void result, null is the only value passed; success is signalled
                        // by the call itself.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, final ApiBase.Callback<Void> callback) {
        Log.d(TAG, "loginWithOrgId() called ");
        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");
        Request req = new Request("LOGIN");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        // client selects login by client credentials. clientId, secret and uniqueId are always
        // added, even when null or empty, while org_id is added only for a non-empty orgId.
        req.addParam("type", "client");
        req.addParam("client_id", clientId);
        req.addParam("secret", secret);
        req.addParam("unique_id", uniqueId);
        if (!TextUtils.isEmpty(orgId)) {
            req.addParam("org_id", orgId);
        }
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "loginWithOrgId(), response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void loginWithAccessToken(String accessToken, final ApiBase.Callback<Void> callback) {
        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");

        Request req = new Request("LOGIN");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        // The token variant carries only the access token under the token key, with no other
        // credentials.
        req.addParam("type", "token");
        req.addParam("token", accessToken);
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "loginWithAccessToken(), response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void getPasswordRule(final ApiBase.Callback<PasswordPolicy> callback) {
        Request req = new Request("GET_PASSWORD_RULE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "getPasswordRule(), response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    PasswordPolicy policy = null;
                    // The content is read as a PasswordPolicy node, and the callback receives the
                    // nested object under its rule key rather than the whole content.
                    PasswordPolicy data = resp.getContent();
                    if (data != null) {
                        policy = data.getObject("rule");
                    }
                    // An answer without content completes with no rule.
                    if (callback != null) {
                        callback.onCompleted(policy);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }

        });
    }

    @Override
    public void register(String email, String passcode, String invitationToken,
                         String firstName, String lastName, String timeZone, final ApiBase.Callback<Void> callback) {
        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");
        // REGISTER always carries email, names, passcode and timezone; invitation_token is the
        // only optional key.
        Request req = new Request("REGISTER");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        req.addParam("email", email);
        if (!TextUtils.isEmpty(invitationToken)) {
            req.addParam("invitation_token", invitationToken);
        }

        req.addParam("first_name", firstName);
        req.addParam("last_name", lastName);
        req.addParam("passcode", passcode);
        req.addParam("timezone", timeZone);
        // The passcode is left out of this log line; only the email, names and timezone are
        // written.
        Log.d(TAG, "registerWithInvitationToken(), email={}, fn={}, ln={}, tz={}",
                email, firstName, lastName, timeZone);
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "register(), response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void registerWithQRToken(String email, String verificationCode, String
            firstName, String lastName, String passcode, String qrToken, final ApiBase.Callback<Void> callback) {
        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");
        // Unlike register, this variant adds email, verification code, passcode and QR token only
        // when they are non-empty, and always adds both names.
        Request req = new Request("REGISTER_LOCAL_USER_WITH_QR_TOKEN");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            req.addParam("email", email);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            req.addParam("verification_code", verificationCode);
        }
        req.addParam("first_name", firstName);
        req.addParam("last_name", lastName);
        if (!TextUtils.isEmpty(passcode)) {
            req.addParam("passcode", passcode);
        }
        if (!TextUtils.isEmpty(qrToken)) {
            req.addParam("qr_token", qrToken);
        }
        Log.d(TAG, "registerWithQRToken(), email={}", email);
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "registerWithQRToken(), response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void sendLocalEmailCode(String email, final ApiBase.Callback<Void> callback) {
        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");
        // Sends RESEND_LOCAL_VERIFICATION_CODE_EMAIL; an empty email leaves the request with no
        // email key.
        Request req = new Request("RESEND_LOCAL_VERIFICATION_CODE_EMAIL");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            req.addParam("email", email);
        }
        Log.d(TAG, "sendLocalEmailCode: email={}", email);
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "sendLocalEmailCode: response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void verifyLocalEmailCode(String email, String verificationCode, final ApiBase.Callback<Void> callback) {
        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");
        // Email and code are each optional here; an empty one is omitted rather than sent blank.
        Request req = new Request("VERIFY_LOCAL_EMAIL_CODE");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            req.addParam("email", email);
        }
        if (!TextUtils.isEmpty(verificationCode)) {
            req.addParam("verification_code", verificationCode);
        }
        Log.d(TAG, "verifyLocalEmailCode: email={}", email);
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "verifyLocalEmailCode: response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void resendConfirmationEmail(String email, final ApiBase.Callback<Void> callback) {
        if (sdk == null)
            throw new IllegalStateException("The SDK must not be null");
        // The confirmation email is requested through the RESEND_INVITATION_EMAIL command, with
        // the same optional email key.
        Request req = new Request("RESEND_INVITATION_EMAIL");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(email)) {
            req.addParam("email", email);
        }
        Log.d(TAG, "resendConfirmationEmail: email={}", email);
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String method) {
                Log.d(TAG, "resendConfirmationEmail: response={}", resp);
                if (resp.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void retrieveSsoOptions(final Callback<List<SsoOption>> callback) {
        // Carries no parameters beyond the request id.
        Request req = new Request("READ_SSO_OPTIONS");
        req.setRequestId(java.util.UUID.randomUUID().toString());
        Log.d(TAG, "retrieveSsoOptions, req={}", req);
        sdk.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(final Response resp, String method) {
                Log.d(TAG, "retrieveSsoOptions, resp={}", resp.toString());
                if(resp.isSuccess()) {
                    // With no callback there is nothing to deliver, so parsing is skipped
                    // entirely; the error branch checks the callback separately.
                    if(callback==null)
                        return;

                    PasswordPolicy data = resp.getContent();
                    // Missing content and a missing or empty idps list both complete with an empty
                    // list. Every completion path therefore hands over a non-null list that
                    // callers can iterate directly.
                    if(data == null) {
                        callback.onCompleted(Collections.<SsoOption>emptyList());
                        return;
                    }
                    List<PasswordPolicy> idps = data.getObjectList("idps");
                    if(CollectionUtils.isEmpty(idps)) {
                        callback.onCompleted(Collections.<SsoOption>emptyList());
                        return;
                    }
                    // Sized to the idps count, but skipped entries can leave the list shorter.
                    List<SsoOption> options = new ArrayList<SsoOption>(idps.size());
                    for(PasswordPolicy idp : idps) {
                        String idp_name = idp.getString("idp_name");
                        String idp_id = idp.getString("idp_id");
                        List<String> idp_roles = idp.getStringList("idp_roles");
                        // An entry with no name, no id or no roles is logged with the whole
                        // response and dropped; the remaining entries are still returned.
                        if(TextUtils.isEmpty(idp_name)
                                || TextUtils.isEmpty(idp_id)
                                || CollectionUtils.isEmpty(idp_roles)) {
                            Log.w(TAG, "retrieveSsoOptions, malformed response data ={}", resp.toString());
                            continue;
                        }
                        // Role strings map one to one by position: ROLE_TYPE_NORMAL gives 0,
                        // ROLE_TYPE_LOCAL gives 120, and anything else gives -1 with a warning,
                        // but the entry is kept. For example, [ROLE_TYPE_LOCAL, X] becomes [120,
                        // -1].
                        int[] roles = new int[idp_roles.size()];
                        for(int i=0; i<roles.length; i++) {
                            if("ROLE_TYPE_NORMAL".equals(idp_roles.get(i)))
                                roles[i] = 0;
                            else if("ROLE_TYPE_LOCAL".equals(idp_roles.get(i)))
                                roles[i] = 120;
                            else {
                                Log.w(TAG, "retrieveSsoOptions, malformed response data ={}", resp.toString());
                                roles[i] = -1;
                            }
                        }
                        options.add(new SsoOption(idp_name, idp_id, roles));
                    }
                    // This can be an empty list when every entry was malformed.
                    callback.onCompleted(options);
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorMessage());
                    }
                }
            }
        });
    }
}
