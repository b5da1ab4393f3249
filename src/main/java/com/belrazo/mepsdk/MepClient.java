/*
 * Static facade the host app calls to set up the SDK, link and unlink a user, open chats, meets
 * and the main window, and handle push notifications. initialize stores the Application, installs
 * the logger and sets up the UI hooks. link records the domain and runs initCoreSdk. Later login
 * calls go through ensureCoreInitialized, which throws until some domain is stored and reruns core
 * setup when AppConfig reports the core as not initialized. Shared static state is the
 * Application, the lazily built listener registered for link-state changes, a main-thread Handler
 * for the login timeout, and the logger. Results mostly arrive asynchronously through ApiCallback,
 * and most methods null-check their callback before use.
 */
package com.belrazo.mepsdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.core.ConversationManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.isdk.Sdk;
import com.belrazo.log.LogConfig;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.util.TransactionUtils;
import com.belrazo.sdk.ChatClientInternal;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.Logger;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>Entry point of the SDK client.
 * <p><b>IMPORTANT:</b> {@link MepClient#link(String, LinkConfig)} sets up the domain and must be called
 * before linking a user.
 */
public class MepClient {

    /**
     * Log tag for every message this class writes.
     */
    private static final String TAG = "MEPClient";

    /**
     * Set by initialize and used as the Context for starting activities in openChat and joinMeet,
     * so those must not run before initialize. It is package-private so MepSessionManager can
     * register its broadcast receivers on it.
     */
    static Application application;
    /**
     * Created lazily by getListener. It is volatile so a thread that skips the lock still sees a
     * fully built instance.
     */
    private static volatile MepListener listener;
    /**
     * Bound to the main looper, so the login timeout runnable runs on the UI thread whatever
     * thread called linkWithAccessToken.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built lazily by getSdkLogger with the same volatile double-checked pattern as listener.
     */
    private static volatile Logger logger;


    /**
     * Returns the shared listener instance, creating it on first use.
     */
    public static MepListener getListener() {
        // Fast path without locking. The second null check inside the lock stops two threads that
        // both saw null from each creating an instance. Because only MepListenerImpl is ever
        // assigned, initCoreSdk can cast the result to Sdk.LinkStateListener.
        if (listener == null) {
            synchronized (MepListener.class) {
                if (listener == null) {
                    listener = new MepListenerImpl();
                }
            }
        }
        return listener;
    }

    /**
     * Initializes the SDK with the application instance.
     *
     * @param application Your own application instance.
     */
    public static void initialize(Application application) {
        // Must be stored before setupUi below, because registerReceivers passes this Application
        // to LocalBroadcastManager.
        MepClient.application = application;
        // The logger is installed first, so messages from the calls below already go to
        // android.util.Log.
        Log.setLogger(getSdkLogger());
        ChatClientInternal.initialize(application);
        MepSessionManager.setupUi();
    }

    /**
     * Set up the SDK log config.
     * @param config The SDK log config
     */
    public static void setLogConfig(LogConfig config) {
        // A null config does not leave the level unchanged. It sets the fixed level 100 instead.
        if (config != null) {
            Log.setLogLevel(config.getLogLevel());
        } else {
            Log.setLogLevel(100);
        }
    }

    /**
     * @return {@code true} if a user is linked and {@code false} otherwise.
     */
    public static boolean isLinked() {
        return ChatClientInternal.isLinked();
    }

    /**
     * Unlinks currently linked user.
     *
     * @param completionListener A listener to be notified of the action completion status.
     */
    public static void unlink(ApiCallback<Void> completionListener) {
        ChatClientInternal.unlink(completionListener);
    }

    /**
     * Logout the current linked user locally.
     */
    public static void localUnlink(ApiCallback<Void> completionListener) {
        ChatClientInternal.localUnlink(completionListener);
    }

    /**
     * Sets the base domain and link configuration and initializes the core SDK.
     */
    public static void link(String baseDomain, LinkConfig linkConfig) {
        // The config is stored before initCoreSdk runs. ensureCoreInitialized later reads it back
        // through getLinkConfig when it reruns core setup.
        ChatClientDelegateImpl.getInstance().setLinkConfig(linkConfig);
        // Passes null HTTPS and WSS domains, so only the base domain is compared and stored. If
        // baseDomain is empty, isDomainChanged returns false and no domain is set by this call.
        initCoreSdk(baseDomain, null, null, linkConfig);
    }

    /**
     * Login SDK with access token directly.
     * @param accessToken The AccessToken of the User.
     * @param listener The callback listener.
     */
    public static void linkWithAccessToken(final String accessToken, final ApiCallback<Void> listener) {
        Log.i(TAG, "linkWithAccessToken() called");
        // Throws IllegalStateException if link() has never stored a domain, and reruns core setup
        // if AppConfig reports it as not initialized.
        ensureCoreInitialized();
        // An already linked user is unlinked first. On success the method calls itself again with
        // the same arguments, so the login branch runs only once isLinked returns false.
        if (isLinked()) {
            Log.i(TAG, "linkWithAccessToken(), but should logout current user.");
            unlink(new ApiCallback<Void>() {

                @Override
                public void onCompleted(Void unlinkResult) {
                    Log.i(TAG, "linkWithAccessToken(), logout current user done!");
                    linkWithAccessToken(accessToken, listener);
                }

                @Override
                public void onError(int errorCode, String errMsg) {
                    // If the unlink fails, the failure goes to the caller and no login is
                    // attempted.
                    Log.i(TAG, "linkWithAccessToken(), logout current user failed with errorCode={}, errMsg={}!", errorCode, errMsg);
                    if (listener != null) {
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        // The message is looked up from the converted SDK code, not taken from
                        // errMsg, which is only logged.
                        final String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        listener.onError(sdkErrorCode, sdkErrorMsg);
                    }
                }
            });
        } else {
            // Timeout guard. If neither login callback removes it within 30 s, it unlinks and
            // reports an error built from code 408. It does this only when a listener exists and
            // the user is still not linked.
            final Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // A user who became linked by then is left alone, so a late success is not
                    // turned into an error.
                    if (listener != null && !MepClient.isLinked()) {
                        Log.i(TAG, "linkWithAccessToken: timeout");
                        // unlink(null) clears the partial login. Its outcome is not observed.
                        MepClient.unlink(null);
                        listener.onError(ErrorCodeUtils.convertToSDKErrorCode(408), ErrorCodeUtils.convertToSDKErrorMessage(ErrorCodeUtils.convertToSDKErrorCode(408)));
                    }
                }
            };
            // 30 * 1000L is 30000 ms. The long literal keeps the multiplication in long
            // arithmetic.
            mainHandler.postDelayed(timeoutRunnable, 30 * 1000L);

            InteractorFactory.getInstance().makeLoginInteractor().loginWithAccessToken(accessToken, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void obj) {
                    // Branding is reloaded for the newly linked user before the caller is told of
                    // success.
                    BrandingManager.getInstance().reload();

                    Log.i(TAG, "linkWithAccessToken: success");
                    // Removing the runnable stops the timeout from firing after a login that has
                    // already completed.
                    mainHandler.removeCallbacks(timeoutRunnable);
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "linkWithAccessToken: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                    // Cancelled here as well, so this failure does not also produce a timeout
                    // error later.
                    mainHandler.removeCallbacks(timeoutRunnable);
                    if (listener != null) {
                        final int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        final String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        listener.onError(sdkErrorCode, sdkErrorMsg);
                    }
                }
            });
        }
    }

    /**
     * Returns the last sync time, or 0 when no user is linked.
     */
    public static long getLastSyncTime() {
        // An unlinked user always gets 0, ahead of the meet check.
        if (!isLinked()) {
            return 0L;
        }
        // While a meet is running the current time is returned, so callers see the data as just
        // synced. Otherwise the value comes from the last ACTION_SYNC_DONE broadcast recorded by
        // MepSessionManager, and it is 0 if none has arrived yet.
        if (com.belrazo.binder.ui.meet.MeetManager.isMeetInProgress()) {
            return System.currentTimeMillis();
        }
        return MepSessionManager.lastSyncTime;
    }

    /**
     * Return the total unread message count of current linked user.
     */
    public static int getUnreadMessageCount() {
        int count = 0;

        // Also returns 0 when the core has no ConversationManager.
        if (!isLinked()) {
            Log.w(TAG, "getUnreadMessageCount: user not linked!");
            return count;
        }
        ConversationManager conversationManager = BelrazoCore.getInstance().getConversationManager();
        if (conversationManager != null) {
            count = conversationManager.getUnreadCount();
        }
        return count;
    }

    /**
     * Opens a chat board for the given board ID.
     * @param chatID The chat ID of the chat to show.
     * @param feedSequence The sequence number of the feed to open.
     * @param callback Callback to receive API completion events.
     */
    public static void openChat(String chatID, final long feedSequence, final ApiCallback<Void> callback) {
        Log.i(TAG, "openChat: chatID={}, feedSequence={}", chatID, feedSequence);
        // Loads the binder for chatID asynchronously. The caller's callback completes before any
        // navigation starts, so success means the binder loaded, not that a screen opened.
        InteractorFactory.getInstance().makeUserBindersInteractor().loadBinder(chatID, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                if (callback != null)
                    callback.onCompleted(null);

                // A transaction binder opens only its first transaction, and nothing opens when
                // the list is empty. Any other binder opens a chat screen positioned by
                // feedSequence passed as a string; for example, 42 becomes "42".
                if (binder.isTransaction()) {
                    List<BinderTransaction> transactions = binder.getTransactions();
                    if (!transactions.isEmpty()) {
                        TransactionUtils.openTransaction(application, transactions.get(0));
                    }
                } else {
                    Intent intent = OpenChat.ChatActivity.createIntent(application, binder, String.valueOf(feedSequence));
                    // Started from the Application stored by initialize, not from a
                    // caller-supplied context.
                    application.startActivity(intent);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Joins an meet with the given Meet id.
     * @param meetID The Meet id.
     * @param callback Callback to receive API completion events.
     */
    public static void joinMeet(String meetID, final ApiCallback<Void> callback) {
        Log.i(TAG, "joinMeet: meetID={}", meetID);
        // A new MeetRepoImpl is made for each call. The returned MeetSession is not read; it only
        // triggers the meet screen.
        new MeetRepoImpl().joinMeet(meetID, new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession meetSession) {
                // The meet screen is shown with null arguments before the caller's callback runs.
                Navigator.showMeet(application, null);
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Opens the main SDK window.
     */
    public static void showMEPWindow(final Context context) {
        Log.i(TAG, "showMEPWindow: ");
        // The home-enabled flag from the binder state manager picks the dashboard over the landing
        // screen.
        boolean isHome = BelrazoCore.getInstance().getBinderStateManager().isHomeEnabled();

        Intent intent = isHome ? DashboardActivity.newIntent(context) : MainActivity.createIntent(context);
        // Uses the caller's context, unlike openChat and joinMeet, which use the stored
        // Application.
        context.startActivity(intent);
    }

    /**
     * Set the mobile device remote notification service ID.
     * @param token The device token to register.
     */
    public static void registerNotification(String token) {
        // A null or empty token is logged and dropped without touching the request client.
        if (TextUtils.isEmpty(token)) {
            Log.e(TAG, "registerNotification: no device token!");
            return;
        }

        Log.i(TAG, "registerNotification: ");
        BoardRequestClient.getInstance().setDeviceToken(token);
    }

    /**
     * Checks whether the intent carries a valid remote notification.
     */
    public static boolean isRemoteNotification(Intent notificationIntent) {
        return NotificationHelper.isValidRemoteNotification(notificationIntent);
    }

    /**
     * Parse the remote notification payload in the intent and trigger the callback.
     * <ol><li>If payload type is chat message, the callback gets {@code chat_id}, {@code feed_sequence} parsed from payload.</li>
     * <li>If payload type is meet, the callback gets {@code meet_id} parsed from payload.</li></ol>
     * [Notice] User must be linked to parse specific remote notification details.
     * @param notificationIntent The intent.
     * @param callback Callback to receive parsed details.
     */
    public static void parseRemoteNotification(Intent notificationIntent, ApiCallback<Map<String, String>> callback) {
        // A null intent returns without calling the callback at all. The unlinked case below, by
        // contrast, still completes with an empty map.
        if (notificationIntent == null) {
            Log.w(TAG, "parseRemoteNotification: no notification content!");
            return;
        }
        Log.i(TAG, "parseRemoteNotification: notificationIntent={}", notificationIntent);

        Map<String, String> resultMap = new HashMap<>();
        // A non-null transaction board cache serves as the linked-user check here, rather than
        // isLinked.
        if (ChatClientDelegateImpl.getInstance().getTransactionBoardCache() != null) {
            int notificationType = NotificationHelper.getValidNotificationType(notificationIntent);
            // A meet payload yields only meet_id, read from the session_key extra. Every other
            // type yields chat_id from board_id plus feed_sequence. A value is null when its extra
            // is absent, since getStringExtra returns null and HashMap accepts it.
            if (NotificationHelper.TYPE_MEET == notificationType) {
                resultMap.put("meet_id", notificationIntent.getStringExtra("session_key"));
            } else {
                resultMap.put("chat_id", notificationIntent.getStringExtra("board_id"));
                resultMap.put("feed_sequence", notificationIntent.getStringExtra("feed_sequence"));
            }
        } else {
            Log.w(TAG, "parseRemoteNotification: user not linked!");
        }
        if (callback != null) {
            callback.onCompleted(resultMap);
        }
    }

    /**
     * get the notification message text.
     * @param notificationIntent The intent.
     * @return Payload text
     */
    public static String getNotificationMessageText(Context context, Intent notificationIntent) {
        return NotificationHelper.getNotificationMessageText(context, notificationIntent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private methods                                                       //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Initializes the core SDK for the given domains.
     *
     * @param linkConfig The link configuration, may be {@code null}.
     */
    private static void initCoreSdk(String baseDomain, String httpsDomain, String wssDomain, LinkConfig linkConfig) {
        Log.i(TAG, "initCoreSdk() called. baseDomain={}, httpsDomain={}, wssDomain={}, linkConfig={}", baseDomain, httpsDomain, wssDomain, linkConfig);
        // Computed before any setter below, so the comparison is made against the previously
        // stored domains.
        boolean domainChanged = isDomainChanged(baseDomain, httpsDomain, wssDomain);
        Context context = AppConfig.getAppContext();
        // The app context read from AppConfig is written back into its instance before any core
        // setup.
        AppConfig.getInstance().setContext(context);
        Log.i(TAG, "initCoreSdk: domain changed={}", domainChanged);
        // Domains and the biz-server factory are replaced only on a change. In both the delegate
        // and the factory, a non-empty base domain takes priority over the HTTPS/WSS pair.
        if(domainChanged) {
            AppConfig.getInstance().setDomainChanged(true);
            if (!StringUtils.isEmpty(baseDomain)) {
                ChatClientDelegateImpl.getInstance().setBaseDomain(baseDomain);
            } else {
                ChatClientDelegateImpl.getInstance().setDomain(httpsDomain, wssDomain);
            }
            SDKBizServerFactory biz;
            if (!StringUtils.isEmpty(baseDomain)) {
                biz = new SDKBizServerFactory(baseDomain);
            } else {
                biz = new SDKBizServerFactory(httpsDomain, wssDomain);
            }

            AppConfig.getInstance().setBizServerFactory(biz);
        }
        // The version factory is installed on every call, whether or not the domain changed.
        AppConfig.getInstance().setVersionFactory(new SDKVersionFactoryImpl());

        // The remaining core setup is skipped for such a context.
        if (KeyboardUtil.isRemoteService(context)) {
            return;
        }

        // setupCore runs on every call that gets past the remote-service check, and always before
        // the cert config is set.
        AppConfig.getInstance().setupCore();

        // Without a LinkConfig the cert config is set to null, not left as it was.
        BinderSdkCertConfig certConfig = null;
        if (linkConfig != null) {
            certConfig = new BinderSdkCertConfig();
            // Copies the PEM public key, the certificate organization and the
            // ignore-bad-certificate flag from LinkConfig.
            certConfig.sslPemstring = linkConfig.getCertPublicKey();
            certConfig.certOrgnization = linkConfig.getCertOrganization();
            certConfig.ignorBadCert = linkConfig.isIgnoreBadCert();
        }
        AppConfig.getInstance().setCertConfig(certConfig);

        // Removing before adding stops repeated initCoreSdk calls from registering the shared
        // listener twice.
        BoardRequestClient.getInstance().removeLinkStateListener((Sdk.LinkStateListener) MepClient.getListener());
        BoardRequestClient.getInstance().addLinkStateListener((Sdk.LinkStateListener) MepClient.getListener());
        Log.i(TAG, "initCoreSdk() ended");
    }

    /**
     * Returns true when a non-empty baseDomain differs from the stored one, or when both HTTPS and
     * WSS are non-empty and either one differs. Empty inputs never count as a change. For example,
     * base "x" with stored "y" gives true, while a null base and a null pair give false. A later
     * check can set the result to true but never back to false.
     */
    private static boolean isDomainChanged(String baseDomain, String httpsDomain, String wssDomain) {
        boolean changed = false;
        if (!TextUtils.isEmpty(baseDomain)) {
            String baseDomainOld = ChatClientDelegateImpl.getInstance().getBaseDomain();
            changed = !TextUtils.equals(baseDomain, baseDomainOld);
        }
        if (!TextUtils.isEmpty(httpsDomain) && !TextUtils.isEmpty(wssDomain)) {
            String httpsDomainOld = ChatClientDelegateImpl.getInstance().getHttpsDomain();
            String wssDomainOld = ChatClientDelegateImpl.getInstance().getWssDomain();

            if (!TextUtils.equals(httpsDomain, httpsDomainOld) || !TextUtils.equals(wssDomain, wssDomainOld)) {
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Guard used by the login entry points. When it reruns initCoreSdk it passes the stored values
     * back, so isDomainChanged finds no change and the domain branch is skipped. Only the version
     * factory, core setup, cert config and listener registration run.
     */
    static void ensureCoreInitialized() {
        String baseDomain = ChatClientDelegateImpl.getInstance().getBaseDomain();
        String httpsDomain = ChatClientDelegateImpl.getInstance().getHttpsDomain();
        String wssDomain = ChatClientDelegateImpl.getInstance().getWssDomain();
        // Throws only when all three stored domains are empty, so a stored HTTPS/WSS pair without
        // a base domain is enough.
        if(TextUtils.isEmpty(baseDomain) && TextUtils.isEmpty(httpsDomain) && TextUtils.isEmpty(wssDomain)) {
            throw new IllegalStateException("Please call link() first!");
        }

        if(!AppConfig.getInstance().isCoreInitialized()) {
            initCoreSdk(baseDomain, httpsDomain, wssDomain, ChatClientDelegateImpl.getInstance().getLinkConfig());
        }
    }

    /**
     * The logger that forwards SDK logs to {@link android.util.Log}.
     */
    private static Logger getSdkLogger() {
        // Lazy double-checked creation locked on MepClient.class, a different lock from the one
        // getListener uses.
        if (logger == null) {
            synchronized (MepClient.class) {
                if (logger == null) {
                    // Each level, with and without a Throwable, maps one-to-one to the
                    // android.util.Log method with the same letter.
                    logger = new Logger() {
                        @Override
                        public void v(String tag, String msg) {
                            android.util.Log.v(tag, msg);
                        }

                        @Override
                        public void v(String tag, String msg, Throwable throwable) {
                            android.util.Log.v(tag, msg, throwable);
                        }

                        @Override
                        public void d(String tag, String msg) {
                            android.util.Log.d(tag, msg);
                        }

                        @Override
                        public void d(String tag, String msg, Throwable throwable) {
                            android.util.Log.d(tag, msg, throwable);
                        }

                        @Override
                        public void i(String tag, String msg) {
                            android.util.Log.i(tag, msg);
                        }

                        @Override
                        public void i(String tag, String msg, Throwable throwable) {
                            android.util.Log.i(tag, msg, throwable);
                        }

                        @Override
                        public void w(String tag, String msg) {
                            android.util.Log.w(tag, msg);
                        }

                        @Override
                        public void w(String tag, String msg, Throwable throwable) {
                            android.util.Log.w(tag, msg, throwable);
                        }

                        @Override
                        public void e(String tag, String msg) {
                            android.util.Log.e(tag, msg);
                        }

                        @Override
                        public void e(String tag, String msg, Throwable throwable) {
                            android.util.Log.e(tag, msg, throwable);
                        }
                    };
                }
            }
        }
        return logger;
    }

}
