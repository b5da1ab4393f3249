package com.belrazo.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as a user does, from its launcher (Robolectric creates the manifest's
 * Application, WLApp, first), against the in-process server, and follows the screens it opens.
 */
public final class AppStart {

    private AppStart() {
    }

    /**
     * Logs the app in as this seed user, then starts it from the launcher and returns the main
     * window it opens.
     */
    public static Activity startLinked(String email, String password) {
        LocalServer.login(email, password);
        return launch();
    }

    /** Starts the launcher activity and returns the screen the app ends on. */
    public static Activity launch() {
        return launch(screen -> {
        });
    }

    /** Same as {@link #launch()}, handing each screen on the way to {@code onScreen}. */
    public static Activity launch(Consumer<Activity> onScreen) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("a launcher activity", launcher);
        // The splash waits for the connection in an AsyncTask: run it in line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = start(main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        onScreen.accept(activity);
        for (Activity next = next(); next != null; next = next()) {
            activity = next;
            onScreen.accept(activity);
        }
        return activity;
    }

    /** Runs the main looper, then starts and returns the screen the app asked for, or null. */
    public static Activity next() {
        LocalServer.idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            LocalServer.idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
