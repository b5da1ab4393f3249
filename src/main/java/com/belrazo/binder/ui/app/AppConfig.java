package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.common.framework.R;
import com.belrazo.core.BelrazoCore;
import com.belrazo.dialog.DialogFactory;
import com.belrazo.isdk.BinderSdkCertConfig;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.sdk.common.SDKVersionFactoryImpl;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's UI configuration: the application context, the activity in front, resources,
 * preferences and the dialog factory. Set up once with {@link #setContext(Context)}.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    private Context context;
    /**
     * Live activities, the one most recently resumed last.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Activity currentActivity;
    private DialogFactory dialogFactory = new DialogFactory();
    private ConfigCallback configCallback;
    private SDKBizServerFactory bizServerFactory;
    private final MeetingModule meetingModule = new MeetingModule();
    private SDKVersionFactoryImpl versionFactory;
    private BinderSdkCertConfig certConfig;
    private boolean domainChanged;
    private boolean coreInitialized;

    /** The host app's hook for the UI library's configuration. */
    public interface ConfigCallback {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context and starts tracking its activities so that
     * {@link #getTopActivity()} knows the one in front.
     */
    public void setContext(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context && app instanceof Application) {
            activities.clear();
            currentActivity = null;
            ((Application) app).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        context = app;
    }

    public Context getApplicationContext() {
        return context;
    }

    public static Context getAppContext() {
        return INSTANCE.context;
    }

    /**
     * Same as {@link #getAppContext()}.
     */
    public static Context getContext() {
        return INSTANCE.context;
    }

    /**
     * The activity in front: the one set with {@link #setCurrentActivity(Activity)}, else the one
     * resumed last that is still alive; null when none is.
     */
    public static Activity getTopActivity() {
        if (INSTANCE.currentActivity != null) {
            return INSTANCE.currentActivity;
        }
        List<Activity> list = INSTANCE.activities;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).isFinishing()) {
                return list.get(i);
            }
        }
        return null;
    }

    /** The live activities, the one resumed last at the end. */
    public static List<Activity> getActivities() {
        return new ArrayList<>(INSTANCE.activities);
    }

    public static void setCurrentActivity(Activity activity) {
        INSTANCE.currentActivity = activity;
    }

    /**
     * The activity in front, or the application context when there is none.
     */
    public static Context getCurrentContext() {
        Activity activity = getTopActivity();
        return activity != null ? activity : INSTANCE.context;
    }

    public static String getString(int resId, Object... args) {
        return args == null || args.length == 0 ? INSTANCE.context.getString(resId)
                : INSTANCE.context.getString(resId, args);
    }

    /**
     * Same as {@link #getString(int, Object...)}.
     */
    public static String formatString(int resId, Object... args) {
        return getString(resId, args);
    }

    /**
     * Same as {@link #getString(int, Object...)}.
     */
    public static String getFormattedString(int resId, Object... args) {
        return getString(resId, args);
    }

    public static String getQuantityString(int resId, int quantity, Object... args) {
        return INSTANCE.context.getResources().getQuantityString(resId, quantity, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(INSTANCE.context, resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(INSTANCE.context, resId);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * A folder in the cache for files the app passes to other apps (photos taken, crops).
     */
    public static File getTempDir() {
        File dir = new File(INSTANCE.context.getCacheDir(), "temp");
        dir.mkdirs();
        return dir;
    }

    /**
     * The app's terms of service page (the moxo_terms_url setting), or null when none is set.
     */
    public URL getTermsUrl() {
        try {
            String url = context.getString(R.string.moxo_terms_url);
            return url.isEmpty() ? null : new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public File getCacheDir() {
        return context.getCacheDir();
    }

    /** The signed-in user. */
    public static Contact getCurrentUser() {
        return ProfileInteractorImpl.getInstance().getCurrentUser();
    }

    /** The app's own settings, such as the add entries a conversation offers. */
    public static SharedPreferences getSettings() {
        return INSTANCE.context.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    /** A title from its string resource. */
    public static String getTitle(int resId) {
        return getString(resId);
    }

    /** Who provides the app: its name is the application's label. */
    public SdkConfig getSdkConfig() {
        return new SdkConfig(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
    }

    /**
     * The channel the app's notifications are posted to; the app creates it under the same id.
     */
    public String getNotificationChannelId() {
        return context.getString(R.string.notification_channel_id);
    }

    /**
     * A value saved with {@link SharedPrefs}, or null.
     */
    public Object getPreference(String key) {
        return SharedPrefs.getPreference(context, key, null);
    }

    public void setDialogFactory(DialogFactory factory) {
        dialogFactory = factory;
    }

    /** Where the app's server is; see {@link #getServerUrl}. */
    public void setBizServerFactory(SDKBizServerFactory factory) {
        bizServerFactory = factory;
    }

    /** The server's HTTPS address, or "" before one is set. */
    public String getServerUrl() {
        String url = bizServerFactory == null ? null : bizServerFactory.getServerUrl();
        return url == null ? "" : url;
    }

    public MeetingModule getMeetingModule() {
        return meetingModule;
    }

    /** The screen that shows a meet; see {@link Navigator#showMeet}. */
    public void setMeetUiHandler(Navigator.MeetUiHandler handler) {
        Navigator.setMeetUiHandler(handler);
    }

    public DialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public void setConfigCallback(ConfigCallback callback) {
        configCallback = callback;
    }

    public void setVersionFactory(SDKVersionFactoryImpl factory) {
        versionFactory = factory;
    }

    /** The certificate to trust, or null for the system's. */
    public void setCertConfig(BinderSdkCertConfig config) {
        certConfig = config;
    }

    /** Tells {@link #setupCore()} that the server to link to is another one than before. */
    public void setDomainChanged(boolean changed) {
        domainChanged = changed;
    }

    /**
     * Sets up the client core for the server set with {@link #setBizServerFactory}. When that
     * server changed, a session left from the one before ends on the device.
     */
    public void setupCore() {
        BoardRequestClient client = BoardRequestClient.getInstance();
        if (domainChanged && coreInitialized && client.isLinked()) {
            client.localLogout();
        }
        domainChanged = false;
        coreInitialized = true;
    }

    public boolean isCoreInitialized() {
        return coreInitialized;
    }

    /**
     * Ends the session's managers after the user is unlinked; with {@code all} the core's set-up
     * goes too, so that the next link sets it up again.
     */
    public void cleanup(boolean all) {
        BelrazoCore.getInstance().release();
        BoardRequestClient.getInstance().cleanup();
        if (all) {
            coreInitialized = false;
        }
    }

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activities.remove(activity);
            activities.add(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
