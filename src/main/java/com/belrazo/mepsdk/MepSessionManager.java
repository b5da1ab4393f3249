/*
 * Companion to MepClient that wires the SDK's UI and broadcast hooks and offers email login.
 * setupUi is called from MepClient.initialize after the Application is stored. It registers local
 * receivers for token updates and sync completion, installs the meet-details UI handler and dialog
 * factory, and sets a plan-limit listener. The sync receiver writes lastSyncTime, which
 * MepClient.getLastSyncTime reads. linkWithEmail uses MepClient's core check and saves the last
 * linked email and domains in LinkPreferences, so a later login with a different email first
 * unlinks locally.
 */
package com.belrazo.mepsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.ObservableField;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.plan.PlanLimitListener;
import com.belrazo.binder.plan.PlanLimits;
import com.belrazo.binder.ui.app.AppBroadcasts;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.dialog.DialogFactory;
import com.belrazo.mepsdk.meet.details.MeetDetailsFragment;
import com.belrazo.mepsdk.receiver.TokenReceiver;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class MepSessionManager {

    private static final String TAG = "MEPClientInternal";

    /**
     * Wall-clock milliseconds at which the last sync finished, 0 before any sync. It is
     * package-private so MepClient reads it directly.
     */
    static long lastSyncTime;

    /**
     * @return LinkStates of the current user.
     */
    public static ObservableField<Boolean> getLinkedState() {
        // Returns the shared field held by MeetSdkConfig, so observers see later changes to the
        // linked state.
        return MeetSdkConfig.linkedState;
    }

    static void setLastSyncTime(long syncTime) {
        lastSyncTime = syncTime;
    }

    /**
     * Joins an session with the given session id.
     *
     * @param sessionId The session id.
     * @param callback  Callback to receive API completion events.
     */
    public static void joinMeetSession(String sessionId, ApiCallback<Void> callback) {
        // Forwards unchanged to MepClient.joinMeet.
        MepClient.joinMeet(sessionId, callback);
    }

    /**
     * Initialize MEET SDK core, it could be called after {@link MepClient#initialize(android.app.Application)}.
     */
    public static void initCore() {
        // Throws IllegalStateException if link() has not stored a domain.
        MepClient.ensureCoreInitialized();
    }


    /**
     * Login SDK with email credential.
     *
     * @param email       user email.
     * @param password    user password.
     * @param routeToken  route token.
     * @param isSandbox   is in Sandbox.
     * @param callback    The callback listener.
     */
    public static void linkWithEmail(final String email, final String password, final String routeToken, final boolean isSandbox, final ApiCallback<Void> callback) {
        Log.i(TAG, "linkWithEmail() called");
        // Same guard as linkWithAccessToken, so email login also fails before link().
        MepClient.ensureCoreInitialized();

        // Read before the linked check. When no email has been saved it is empty, and then any
        // linked user counts as the same user.
        String lastLinkedEmail = LinkPreferences.getLastEmail(AppConfig.getAppContext());
        // A linked user with a different saved email is unlinked locally, the saved link data is
        // cleared, and the login is retried. A matching or unknown email completes at once without
        // a server call.
        if (MepClient.isLinked()) {
            boolean anotherUserLogin = false;
            if (!TextUtils.isEmpty(lastLinkedEmail)) {
                anotherUserLogin = !TextUtils.equals(lastLinkedEmail, email);
            }
            if (anotherUserLogin) {
                MepClient.localUnlink(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        // Cleared before the retry so that the retry reads an empty last email and
                        // cannot trigger another unlink.
                        LinkPreferences.clear(AppConfig.getAppContext());
                        linkWithEmail(email, password, routeToken, isSandbox, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (callback != null) {
                            callback.onError(errorCode, errorMsg);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }
            return;
        }

        // Login is attempted only when no user is linked, so the earlier branch always returns
        // before this call.
        InteractorFactory.getInstance().makeLoginInteractor().loginWithEmail(email, password, routeToken, isSandbox, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void obj) {
                BrandingManager.getInstance().reload();

                Log.i(TAG, "linkWithEmail: success");
                // Domains and email are saved only after a successful login, so a failed login
                // keeps the previously saved email.
                LinkPreferences.saveDomains(AppConfig.getAppContext(),
                        ChatClientDelegateImpl.getInstance().getBaseDomain(),
                        ChatClientDelegateImpl.getInstance().getHttpsDomain(),
                        ChatClientDelegateImpl.getInstance().getWssDomain());
                LinkPreferences.saveEmail(AppConfig.getAppContext(), email);

                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "linkWithEmail: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    public static void setupUi() {
        // The receivers need MepClient.application, so this must run after initialize stores it.
        registerReceivers();

        // Shows meet details in the given activity.
        AppConfig.getInstance().setMeetUiHandler(new Navigator.MeetUiHandler() {
            @Override
            public void show(Context context, Bundle args) {
                // Non-Activity contexts are ignored and nothing is shown.
                if (context instanceof Activity) {
                    ViewUtils2.showFragmentForResult(context, null, 133, ActivityRouter.getContainerActivity(8), MeetDetailsFragment.class.getName(), args, MeetDetailsFragment.TAG);
                }
            }
        });

        AppConfig.getInstance().setDialogFactory(new DialogFactory());

        registerUpgradeListeners();
    }

    private static void registerReceivers() {
        // Each call creates and registers a new TokenReceiver instance.
        TokenReceiver tokenReceiver = new TokenReceiver();
        IntentFilter tokenFilter = new IntentFilter();
        tokenFilter.addAction(AppBroadcasts.ACTION_TOKEN_UPDATED);
        LocalBroadcastManager.getInstance(MepClient.application).registerReceiver(tokenReceiver, tokenFilter);

        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction(AppBroadcasts.ACTION_SYNC_DONE);
        // syncReceiver is one static instance shared by all registrations, unlike the token
        // receiver.
        LocalBroadcastManager.getInstance(MepClient.application).registerReceiver(syncReceiver, syncFilter);
    }

    private static BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (AppBroadcasts.ACTION_SYNC_DONE.equals(action)) {
                // Remember when the last sync finished.
                setLastSyncTime(System.currentTimeMillis());
            }
        }
    };

    private static void registerUpgradeListeners() {
        PlanLimits.setListener(new PlanLimitListener() {
            @Override
            public void onMeetDurationExceeded(long maxLength) {
                // PrettyTime measures from time 0 to maxLength, so maxLength is treated as
                // milliseconds and formatted as a readable duration; for example, 3600000 ms is
                // shown as one hour.
                String format = new PrettyTime(new Date(0)).formatDuration(new Date(maxLength));
                MXAlertDialog.show(AppConfig.getAppContext(),
                        AppConfig.getString(R.string.to_schedule_longer_than_upgrade_your_plan, format),
                        null);
            }

            @Override
            public void onParticipantLimitExceeded(long maxSize) {
                // maxSize is inserted directly into the string resource as the participant count.
                MXAlertDialog.show(AppConfig.getAppContext(),
                        AppConfig.getString(R.string.to_invite_more_than_x_participants_upgrade_your_plan, maxSize),
                        null);
            }

            @Override
            public void onUpgradeRequired() {
            }

            @Override
            public void onFileSizeExceeded(String filename, long maxSize) {
            }

            @Override
            public void onMaxLengthExceeded(long maxLength) {
            }

            @Override
            public void onUsageLimitExceeded(String type, long usage, long usageLimit) {
            }

            @Override
            public void onUploadSizeExceeded(String filename, long maxSize) {
            }

            @Override
            public void onQuotaExceeded() {
            }

            @Override
            public void onAttachmentSizeExceeded(String filename, long maxSize) {
            }
        });
    }
}
