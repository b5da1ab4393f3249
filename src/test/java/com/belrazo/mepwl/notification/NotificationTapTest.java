/*
 * Taps server push notifications and checks which screen each tap leads to. A MSG push with a
 * board opens that board's chat, while one without a board, or of kind BHA, opens the main window.
 * With no user linked, onboarding opens. Each tap passes through MEPNotificationActivity first.
 */
package com.belrazo.mepwl.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;

import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Push;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on a push notification of the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Test
    public void aChatPushOpensItsChatAndOneWithoutABoardTheMainWindow() throws Exception {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);

        Activity chat = tap(Push.message("MSG").putExtra("arg2", "Hello").putExtra("board_id", "board-kickoff"));
        assertTrue(chat instanceof OpenChat.ChatActivity);
        // The chat's title is the board's name on the local server.
        assertEquals("Project Kickoff", chat.getTitle().toString());

        assertTrue(tap(Push.message("MSG").putExtra("arg2", "Hello")) instanceof MainActivity);
        // A board push of these kinds opens the main window, not the chat.
        assertTrue(tap(Push.message("BHA").putExtra("arg2", "Hello").putExtra("board_id", "board-kickoff")) instanceof MainActivity);
    }

    @Test
    public void aPushTappedWhenNoUserIsLinkedOpensOnboarding() throws Exception {
        // After reset nobody is linked, so the launched app is not signed in.
        LocalServer.reset();
        AppStart.launch();
        assertTrue(tap(Push.message("MSG").putExtra("arg2", "Hello")) instanceof OnBoardingActivity);
    }

    /** Delivers the push, taps its notification and returns the screen that opens at last. */
    private static Activity tap(android.content.Intent push) throws PendingIntent.CanceledException {
        Push.deliver(push);
        List<android.app.Notification> shown = Push.shown();
        // Exactly one notification: cancelAll below clears each tapped one, so the next call sees
        // only its own push.
        assertEquals(1, shown.size());
        shown.get(0).contentIntent.send();
        // The notification cancels itself when tapped.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll();
        // The tap first lands on MEPNotificationActivity, which then starts the target screen
        // returned by the second next.
        assertTrue(AppStart.next() instanceof MEPNotificationActivity);
        return AppStart.next();
    }
}
