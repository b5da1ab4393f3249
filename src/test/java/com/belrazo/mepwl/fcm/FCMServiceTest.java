/*
 * Checks the app's push service against a local server. A new device token is registered for the
 * linked user, and a server message push becomes a notification on the app's channel. A meet-call
 * push asks to join the meet instead of notifying. Each test starts the app linked as Alice, feeds
 * pushes in with Push.deliver and reads back what was shown with Push.shown.
 */
package com.belrazo.mepwl.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.server.Server;
import com.belrazo.mepwl.R;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Push;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pushes arriving at the app's push service. */
@RunWith(RobolectricTestRunner.class)
public class FCMServiceTest {

    @Test
    public void theDeviceTokenIsRegisteredAndAPushShownOnTheAppsChannel() {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        // A token refresh push must reach the server and be stored under u-alice, the user
        // AppStart linked.
        Push.deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-1"));
        assertTrue(((java.util.List<?>) Server.get().deviceTokens("u-alice")).contains("device-1"));

        // A push that is not the server's (no action_loc_key) shows nothing.
        Push.deliver(new Intent(Push.EVENT).putExtra("arg2", "Hello"));
        assertTrue(Push.shown().isEmpty());
        // A server push of kind MSG: arg1 becomes the notification title and arg2 its text, as the
        // asserts below check.
        Push.deliver(Push.message("MSG").putExtra("arg1", "Bob Baker").putExtra("arg2", "Hello").putExtra("board_id", "board-kickoff"));
        assertEquals(1, Push.shown().size());
        Notification shown = Push.shown().get(0);
        // The channel id is read from the app's string resource, so the notification must use that
        // same channel.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notification_channel_id), shown.getChannelId());
        assertEquals("Bob Baker", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aMeetCallPushAsksToJoinTheMeetInsteadOfShowingANotification() {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        // Bob schedules a Standup meet that includes u-alice; the board id returned lets the
        // meet's session key be read next.
        String board = LocalServer.scheduleMeet(bob, "Standup", 0, "u-alice");
        String meet = bob.getStringProperty(board, "", "meet_session_key");
        // Bob sends START_MEET for that session key before the push below names it.
        Request start = new Request("START_MEET");
        start.setId("start");
        start.put("session_key", meet);
        bob.send(start);

        Push.deliver(Push.message("MIA").putExtra("arg1", "Bob Baker").putExtra("arg2", "Standup").putExtra("session_key", meet));
        assertTrue(Push.shown().isEmpty());
        // The push opens a dialog instead, and its positive button accepts the call.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the join go through the local server before checking that this meet became the
        // current one.
        LocalServer.idle();
        assertTrue(MeetManager.isCurrentMeet(meet));
    }
}
