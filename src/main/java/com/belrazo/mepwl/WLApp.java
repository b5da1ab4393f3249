/*
 * Sets up the app process and watches for idle sessions. Unless the device counts as a test
 * device, onCreate sets up crash reporting and the SDK, then links to the saved or default base
 * domain. It also registers this class as the logout listener, creates the notification channel
 * and starts the session check. A main-looper handler repeats the check every 30 seconds, and once
 * the idle time passes the limit it unlinks and shows an alert. While that alert is pending, the
 * sessionExpired flag stops onLogout from opening onboarding; dismissing the alert clears the flag
 * and then calls onLogout itself.
 */
package com.belrazo.mepwl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDexApplication;

import com.belrazo.logging.LogLevel;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.util.ActivityLogger;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.MepListener;
import com.belrazo.mepwl.acra.CrashReportManager;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

public class WLApp extends MultiDexApplication implements MepListener.LogoutListener {

    /**
     * True from the moment expiry is handled until the alert is dismissed; while set, onLogout
     * does nothing.
     */
    private boolean sessionExpired;
    /**
     * 3000 * 1000 * 1000 = 3,000,000,000 ms, about 34.7 days, compared against the millisecond gap
     * since the last sync.
     */
    private static long sessionTimeoutMs = 3000 * 1000 * 1000L;
    private final static int MSG_SESSION_TIMEOUT = 100;

    // Polls the last active time and unlinks the session once it has been idle too long
    private Handler sessionHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SESSION_TIMEOUT) {
                long lastActiveTime = MepClient.getLastSyncTime();
                // A last sync time of 0 is treated as no activity yet; without this check, now - 0
                // would always exceed the limit and expire the session at once.
                if (lastActiveTime == 0) {
                    sendEmptyMessageDelayed(MSG_SESSION_TIMEOUT, 30 * 1000);
                    return;
                }
                long now = System.currentTimeMillis();
                // Example: a sync 60,000 ms ago is under the limit, so the check is posted again
                // for 30,000 ms later.
                if (now - lastActiveTime < sessionTimeoutMs) {
                    sendEmptyMessageDelayed(MSG_SESSION_TIMEOUT, 30 * 1000);
                } else {
                    Log.i("WLApp", "Session expired, lastActiveTime={}", lastActiveTime);
                    ActivityLogger.logSessionExpired();
                    // Clears any pending check; nothing in this class posts the message again
                    // after expiry, so checking stops here.
                    removeMessages(MSG_SESSION_TIMEOUT);
                    sessionExpired = true;
                    MepClient.unlink(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i("MEPClient", "Session Expired");
                            // The alert is shown only after the unlink reports completion; its
                            // dismiss action clears the flag before calling onLogout, so
                            // onboarding opens just once.
                            MXAlertDialog.showAlert(AppConfig.getCurrentContext(),
                                    AppConfig.getString(R.string.session_expired),
                                    AppConfig.getString(R.string.To_continue_please_log_in_again),
                                    R.string.Dismiss, () -> {
                                        sessionExpired = false;
                                        onLogout();
                                    });
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.i("MEPClient", "Unlink on session expiry failed, code={}, message={}", errorCode, message);
                            // Hands this same callback to the local unlink, so its result returns
                            // to these two methods.
                            MepClient.localUnlink(this);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onCreate() {
        MepClient.setLogConfig(LogLevel.INFO);
        // On a test device all setup, including the session check, is skipped; super.onCreate
        // still runs either way.
        if (!KeyboardUtil.isTestDevice(this)) {
            //crash report
            CrashReportManager.getInstance().init(this);

            //initialize SDK
            ProfileInteractorImpl.init(this);
            MepClient.initialize(this);

            // The domain saved under this key by the login screen wins over the string resource
            // default.
            final String baseDomain = (String) SharedPrefs.getPreference(this,
                    "key_pref_app_base_domain", getString(R.string.moxo_base_domain));
            MepClient.link(baseDomain, null);
            MepClient.getListener().setLogoutListener(this);

            //Create notification channel for Android O
            createNotificationChannel(getString(R.string.notification_channel_id));

            // The first check runs right away; each later one is posted 30 seconds after the one
            // before.
            sessionHandler.sendEmptyMessage(MSG_SESSION_TIMEOUT);
        }
        super.onCreate();
    }

    private void createNotificationChannel(String channelId) {
        // Notification channels exist only from API 26; on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = null;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onLogout() {
        // While an expiry alert is pending, this skips the onboarding launch; the alert's dismiss
        // action makes the call later.
        if (!sessionExpired) {
            Intent intent = OnBoardingActivity.createLaunchIntent(this);
            startActivity(intent);
        }
    }
}
