/*
 * Checks the app's idle-session check by moving the last sync time back and advancing the main
 * looper one poll at a time. A sync time just inside the limit leaves the link alone. One just
 * past it unlinks the session and shows a single Session expired alert, and onboarding starts only
 * when that alert is confirmed.
 */
package com.belrazo.mepsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** WLApp's idle-session check: it polls every 30 s from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {
    /**
     * 3000 × 1000 × 1000 is 3,000,000,000 ms, about 34.7 days; the L on the last factor makes the
     * product a long, since the value is larger than an int can hold.
     */
    private static final long LIMIT_MS = 3000 * 1000 * 1000L;

    @Test
    public void anIdleSessionIsUnlinkedWithOneAlertThenOnboardingOnDismiss() {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        assertTrue("the link synced", MepClient.getLastSyncTime() > 0);

        // Still within the limit: the next poll leaves the session alone.
        Dialog shown = ShadowDialog.getLatestDialog();
        // Sixty seconds inside the limit, so the poll must keep the link and show no new dialog.
        MepSessionManager.setLastSyncTime(System.currentTimeMillis() - LIMIT_MS + 60_000);
        poll();
        assertTrue(BoardRequestClient.getSdk().isLinked());
        assertSame(shown, ShadowDialog.getLatestDialog());

        // One millisecond past the limit.
        MepSessionManager.setLastSyncTime(System.currentTimeMillis() - LIMIT_MS - 1);
        poll();
        assertFalse(BoardRequestClient.getSdk().isLinked());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Session expired", ((TextView) alert.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The alert holds the user: no onboarding yet, and later polls show no second alert.
        poll();
        assertSame(alert, ShadowDialog.getLatestDialog());
        // No activity is started while the alert is up.
        assertNull(AppStart.next());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppStart.next() instanceof OnBoardingActivity);
    }

    private static void poll() {
        // Advances the main looper by the 30 s poll interval, then lets the local server finish
        // whatever the poll sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        LocalServer.idle();
    }
}
