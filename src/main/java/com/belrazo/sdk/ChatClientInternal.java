/*
 * Static entry point that starts the chat SDK, links and unlinks a user account, and exposes the
 * linked client, its profile and UI language settings. Each link overload routes to one of two
 * internal paths. Both paths first configure the server through AppConfig, then log in; if a user
 * is already linked, they unlink that user first and retry. A successful login starts audit
 * logging, which forwards events to the listener on the ChatClientDelegateImpl singleton, and then
 * hands that delegate to the caller. Unlinking stops audit logging and ends any meet session
 * first, then logs out on the server or only locally. The session is cleaned up only when the
 * logout succeeds. Error codes from lower layers are converted to SDK codes before they reach
 * callers.
 */
package com.belrazo.sdk;

import android.app.Application;
import android.content.Context;

import com.belrazo.binder.init.BinderInitializer;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.AuditLogger;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.audit.AuditLogListener;
import com.belrazo.binder.model.api.audit.LogEvent;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.LocaleHelper;
import com.belrazo.binder.ui.common.PermissionManager;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.plugin.adapter.impl.ConfigCallbackImpl;
import com.belrazo.binder.ui.plugin.adapter.impl.PageCallbackImpl;
import com.belrazo.binder.ui.page.PageManager;
import com.belrazo.binder.ui.util.AppPackage;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.Sdk;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.MyProfileImpl;
import com.belrazo.sdk.common.model.MyProfile;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and no field holds state here; state lives in singletons such as
 * AppConfig, AuditLogger and ChatClientDelegateImpl.
 */
public class ChatClientInternal {
    private static final String LOG_TAG = ChatClientInternal.class.getSimpleName();

    /**
     * Called only after a successful login, because setupAuditEvents reads the current user's ids.
     */
    static void startAuditLogging() {
        setupAuditEvents();
    }

    private static Sdk getBinderSdk() {
        return BoardRequestClient.getSdk();
    }

    /***
     * Initialize the chat client.
     *
     * @param context
     */
    public static void initialize(Application context) {
        Log.i(LOG_TAG, "initialize() called with: application = {}", context);
        // The application context is handed to AppConfig first, ahead of the callbacks, toggles
        // and permissions set up below.
        AppConfig.getInstance().setContext(context);

        AppPackage.packageName = context.getPackageName();
        AppConfig.getInstance().setConfigCallback(new ConfigCallbackImpl());
        PageManager.setPageCallback(new PageCallbackImpl());
        // Add feature toggles.
        FeatureToggles.getInstance().init(context);
        PermissionManager.init(context);

        // In the remote service process, initialization stops after the config, page callback,
        // toggles and permissions, so BinderInitializer is never initialized or started there.
        if (KeyboardUtil.isRemoteService(context)) {
            Log.i(LOG_TAG, "MXClient, is remoteService");
            return;
        }
        BinderInitializer.getInstance().init(context);
        BinderInitializer.getInstance().start();
    }

    public static boolean isLinked() {
        return getBinderSdk().isLinked();
    }

    /**
     * Unlink with existing account.
     */
    public static void unlink(final ApiCallback<Void> apiCallback) {
        // Audit logging is stopped before anything else and stays stopped even if the later logout
        // fails.
        Log.d(LOG_TAG, "unlink() called with: apiCallback = {}", apiCallback);

        // Stop Audit logging
        AuditLogger.getInstance().stop();

        // An active meet session is ended first. The server logout then runs whether ending
        // succeeds or fails, so a meet error never blocks unlinking.
        if (MeetSessionManager.hasSession()) {
            Log.i(LOG_TAG, "cleanup: meet session is not null and end it now.");
            MeetSessionManager.getSession().end(new MeetCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    unlinkOnServer(apiCallback);
                }

                @Override
                public void onFailed(MeetError error) {
                    unlinkOnServer(apiCallback);
                }
            });
        } else {
            unlinkOnServer(apiCallback);
        }
    }

    /**
     * Follows the same sequence as unlink, but uses localLogout, which does not go through the
     * server logout call.
     */
    public static void localUnlink(final ApiCallback<Void> apiCallback) {
        Log.d(LOG_TAG, "localUnlink() called with: apiCallback = {}", apiCallback);

        // Stop Audit logging
        AuditLogger.getInstance().stop();

        if (MeetSessionManager.hasSession()) {
            Log.i(LOG_TAG, "cleanup: meet session is not null and end it now.");
            MeetSessionManager.getSession().end(new MeetCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    unlinkLocally(apiCallback);
                }

                @Override
                public void onFailed(MeetError error) {
                    unlinkLocally(apiCallback);
                }
            });
        } else {
            unlinkLocally(apiCallback);
        }
    }

    public static String getVersion() {
        // The version is a fixed literal and is not read from the build.
        String version = "6.1.1";
        Log.i(LOG_TAG, "getVersion() returned: " + version);
        return version;
    }

    /**
     * The first two overloads pass only baseDomain. The others pass domain and domainId, plus an
     * optional LinkConfig; every field that is not given is sent as null.
     */
    public static void linkWithAccessToken(String accessToken, String baseDomain, final ApiCallback<ChatClientDelegate> callback) {
        linkWithAccessTokenInternal(accessToken, baseDomain, null, null, null, callback);
    }

    public static void linkWithUniqueId(String userUniqueId, String firstName, String lastName, String emailAddress, String baseDomain, final ApiCallback<ChatClientDelegate> callback) {
        linkWithUniqueIdInternal(userUniqueId, firstName, lastName, emailAddress, baseDomain, null, null, null, callback);
    }

    public static void linkWithAccessToken(String accessToken, String domain, String domainId, final ApiCallback<ChatClientDelegate> callback) {
        linkWithAccessTokenInternal(accessToken, null, domain, domainId, null, callback);
    }

    public static void linkWithUniqueId(String userUniqueId, String firstName, String lastName, String emailAddress, String domain, String domainId, final ApiCallback<ChatClientDelegate> callback) {
        linkWithUniqueIdInternal(userUniqueId, firstName, lastName, emailAddress, null, domain, domainId, null, callback);
    }

    public static void linkWithAccessToken(String accessToken, String domain, String domainId, LinkConfig linkConfig, final ApiCallback<ChatClientDelegate> callback) {
        linkWithAccessTokenInternal(accessToken, null, domain, domainId, linkConfig, callback);
    }

    public static void linkWithUniqueId(String userUniqueId, String firstName, String lastName, String emailAddress, String domain, String domainId, LinkConfig linkConfig, final ApiCallback<ChatClientDelegate> callback) {
        linkWithUniqueIdInternal(userUniqueId, firstName, lastName, emailAddress, null, domain, domainId, linkConfig, callback);
    }

    /**
     * Get the Chat client instance to invoke Chat functions.
     *
     * @return chat client.
     */
    public static ChatClientDelegate getClientDelegate() {
        // Only a linked client gets the singleton delegate. Otherwise this returns null, so
        // callers must check the result.
        if (isLinked()) {
            ChatClientDelegateImpl delegate = ChatClientDelegateImpl.getInstance();
            Log.d(LOG_TAG, "getChatClient() returned: " + delegate);
            return delegate;
        } else {
            Log.w(LOG_TAG, "getChatClient() returned: null");
        }
        return null;
    }

    /**
     * Set the language used by the UI.
     *
     * @param language - the language code
     */
    public static void setLanguage(Context context, String language) {
        // The locale is set even when the language is empty.
        Context locale = LocaleHelper.setLocale(context, language, null);
        // The locale is always applied; branding gets the language only when StringUtils.isEmpty(language) is
        // false.
        if (!StringUtils.isEmpty(language)) {
            BrandingManager.getInstance().setLanguage(language, locale);
        }
    }

    /**
     * Same as the two-argument form, but the country is also passed to LocaleHelper.
     */
    public static void setLanguage(Context context, String language, String country) {
        Context locale = LocaleHelper.setLocale(context, language, country);
        if (!StringUtils.isEmpty(language)) {
            BrandingManager.getInstance().setLanguage(language, locale);
        }
    }

    public static MyProfile getMyProfile() {
        // Without a linked account there is no current user to wrap, so this returns null instead
        // of an empty profile.
        if (!isLinked()) {
            Log.w(LOG_TAG, "getMyProfile() returned: null");
            return null;
        }

        OrgMember user = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();
        Log.d(LOG_TAG, "getMyProfile() returned: " + user);
        return new MyProfileImpl(user);
    }


    private static void cleanupSession() {
        Log.d(LOG_TAG, "cleanup() called");
        AppConfig.getInstance().cleanup(true);
    }

    /**
     * configureServer runs before the linked check, so the retry after unlink configures the
     * server again. The retry re-enters this method and logs in only if isLinked() then reports
     * false.
     */
    private static void linkWithAccessTokenInternal(String accessToken, String baseDomain, String domain, String domainId, LinkConfig linkConfig, final ApiCallback<ChatClientDelegate> callback) {
        Log.d(LOG_TAG, "linkWithAccessToken() called");
        configureServer(baseDomain, domain, domainId, linkConfig);
        if (isLinked()) {
            Log.i(LOG_TAG, "linkWithAccessToken(), but should logout current user.");
            unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(LOG_TAG, "linkWithAccessToken(), logout current user done!");
                    linkWithAccessTokenInternal(accessToken, baseDomain, domain, domainId, linkConfig, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(LOG_TAG, "linkWithAccessToken(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorMsg);
                    // The message is taken from the converted code, so the original errorMsg from
                    // the failed unlink is not passed on.
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);

                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            InteractorFactory.getInstance().makeLoginInteractor().loginWithAccessToken(accessToken, new ApiBase.Callback<Void>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(LOG_TAG, "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }

                @Override
                public void onCompleted(Void response) {
                    Log.i(LOG_TAG, "linkWithAccessToken: success");
                    // Audit logging starts before the delegate is configured or the caller is told
                    // of success.
                    startAuditLogging();
                    ChatClientDelegateImpl delegate = ChatClientDelegateImpl.getInstance();
                    // Mirrors configureServer: a non-empty baseDomain wins. Otherwise the domain
                    // pair is used, which is null/null when a baseDomain overload got an empty
                    // baseDomain.
                    if (!StringUtils.isEmpty(baseDomain)) {
                        delegate.setBaseDomain(baseDomain);
                    } else {
                        delegate.setDomain(domain, domainId);
                    }

                    if (callback != null) {
                        callback.onCompleted(delegate);
                    }
                }
            });
        }
    }

    /**
     * Same flow as linkWithAccessTokenInternal, but the login uses the user's unique id and
     * profile fields.
     */
    private static void linkWithUniqueIdInternal(String userUniqueId, String firstName, String lastName, String emailAddress, String baseDomain, String domain, String domainId, LinkConfig linkConfig, final ApiCallback<ChatClientDelegate> callback) {
        Log.d(LOG_TAG, "linkWithUniqueId() called");
        configureServer(baseDomain, domain, domainId, linkConfig);
        if (isLinked()) {
            Log.i(LOG_TAG, "linkWithUniqueId(), but should logout current user.");
            unlink(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(LOG_TAG, "linkWithUniqueId(), logout current user done!");
                    linkWithUniqueIdInternal(userUniqueId, firstName, lastName, emailAddress, baseDomain, domain, domainId, linkConfig, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(LOG_TAG, "linkWithUniqueId(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errorMsg);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            // loginWithUniqueId takes the names and email before the unique id, which is a
            // different order from this method's parameters.
            InteractorFactory.getInstance().makeLoginInteractor().loginWithUniqueId(firstName, lastName, emailAddress, userUniqueId, new ApiBase.Callback<Void>() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(LOG_TAG, "linkWithUniqueId: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                    errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                    errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }

                @Override
                public void onCompleted(Void response) {
                    Log.i(LOG_TAG, "linkWithUniqueId: success");
                    startAuditLogging();
                    ChatClientDelegateImpl delegate = ChatClientDelegateImpl.getInstance();
                    if (!StringUtils.isEmpty(baseDomain)) {
                        delegate.setBaseDomain(baseDomain);
                    } else {
                        delegate.setDomain(domain, domainId);
                    }

                    if (callback != null) {
                        callback.onCompleted(delegate);
                    }
                }
            });
        }
    }

    /**
     * Chooses the server factory by the same rule the delegate uses later: a non-empty baseDomain
     * wins, otherwise domain and domainId are used.
     */
    private static void configureServer(String baseDomain, String domain, String domainId, LinkConfig linkConfig) {
        SDKBizServerFactory serverFactory;
        if (!StringUtils.isEmpty(baseDomain)) {
            serverFactory = new SDKBizServerFactory(baseDomain);
        } else {
            serverFactory = new SDKBizServerFactory(domain, domainId);
        }

        Context application = AppConfig.getAppContext();
        AppConfig.getInstance().setContext(application);
        AppConfig.getInstance().setBizServerFactory(serverFactory);
        AppConfig.getInstance().setVersionFactory(new SDKVersionFactoryImpl());
        // In the remote service process, only the context and factories are set; setupCore and the
        // certificate config are skipped.
        if (KeyboardUtil.isRemoteService(application)) {
            return;
        }

        AppConfig.getInstance().setupCore();
        BinderSdkCertConfig binderSdkCertConfig = null;
        // Without a LinkConfig, null is passed to setCertConfig. With one, its public key,
        // organization and bad-cert flag are copied into a new BinderSdkCertConfig.
        if (linkConfig != null) {
            binderSdkCertConfig = new BinderSdkCertConfig();
            binderSdkCertConfig.sslPemstring = linkConfig.getCertPublicKey();
            binderSdkCertConfig.certOrgnization = linkConfig.getCertOrganization();
            binderSdkCertConfig.ignorBadCert = linkConfig.isIgnoreBadCert();
        }
        AppConfig.getInstance().setCertConfig(binderSdkCertConfig);
    }

    private static void setupAuditEvents() {
        // The user and org ids are captured once here, so every later audit event carries the ids
        // of the user who was current when logging started.
        final String userId = ProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        final String orgId = ProfileInteractorImpl.getInstance().getCurrentUser().getOrgId();

        // getClientDelegate() returns null when not linked, which is why the listener checks
        // delegate on every event. The listener is looked up on each event, so one set after this
        // point is still used.
        final ChatClientDelegateImpl delegate = (ChatClientDelegateImpl) ChatClientInternal.getClientDelegate();

        AuditLogger auditLogger = AuditLogger.getInstance();
        auditLogger.setListener(new AuditLogListener() {
            @Override
            public void onLogEvent(LogEvent event) {
                if (event == null || delegate == null || delegate.getAuditEventListener() == null) {
                    return;
                }
                delegate.getAuditEventListener().onEvent(
                        new AuditEvent(orgId, userId, event.type, event.name, event.timestamp, event.extra));
            }
        });

        // Start Audit logging
        auditLogger.start();
    }

    /**
     * cleanupSession runs only after a successful server logout. On error the session is left as
     * is and the caller gets the converted SDK error.
     */
    private static void unlinkOnServer(final ApiCallback<Void> apiCallback) {
        InteractorFactory.getInstance().makeMyProfileInteractor().logout(new ApiBase.Callback<Void>() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(LOG_TAG, "unlink: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(LOG_TAG, "unlink: success");
                cleanupSession();
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }
        });
    }

    /**
     * Same as unlinkOnServer, except it calls localLogout; cleanup and error conversion follow the
     * same rules.
     */
    private static void unlinkLocally(final ApiCallback<Void> apiCallback) {
        InteractorFactory.getInstance().makeMyProfileInteractor().localLogout(new ApiBase.Callback<Void>() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.w(LOG_TAG, "unlink: onError() called with: errCode = {}, errMsg = {}", errCode, errMsg);
                errCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                errMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                if (apiCallback != null) {
                    apiCallback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onCompleted(Void response) {
                Log.i(LOG_TAG, "unlink: success");
                cleanupSession();
                if (apiCallback != null) {
                    apiCallback.onCompleted(null);
                }
            }
        });
    }
}
