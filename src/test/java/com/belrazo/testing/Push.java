package com.belrazo.testing;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushes as Google Play services hand them to the app: the service the manifest declares for
 * push events, started with the push's payload in the intent's extras.
 */
public final class Push {
    public static final String EVENT = "com.google.firebase.MESSAGING_EVENT";

    private Push() {
    }

    /** A push of the server of this kind ("action_loc_key"). */
    public static Intent message(String kind) {
        return new Intent(EVENT).putExtra("action_loc_key", kind);
    }

    /** Starts the app's push service with the intent, then runs what it posted. */
    public static void deliver(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo service = app.getPackageManager().resolveService(new Intent(EVENT).setPackage(app.getPackageName()), 0);
        assertNotNull("a push service", service);
        try {
            Class<? extends Service> type = Class.forName(service.serviceInfo.name).asSubclass(Service.class);
            Robolectric.buildService(type, push.setPackage(app.getPackageName())).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        LocalServer.idle();
    }

    /** The notifications shown, the latest last. */
    public static List<Notification> shown() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
