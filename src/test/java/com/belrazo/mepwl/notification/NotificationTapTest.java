package com.belrazo.mepwl.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tap on a push notification of the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    @Test
    public void aChatPushOpensItsChatAndOneWithoutABoardTheMainWindow() {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);

        tap(push().putExtra("board_id", "board-kickoff"));
        Activity chat = AppStart.next();
        assertTrue(chat instanceof OpenChat.ChatActivity);
        assertEquals("Project Kickoff", chat.getTitle().toString());

        tap(push());
        assertTrue(AppStart.next() instanceof MainActivity);
    }

    private static Intent push() {
        return new Intent(RuntimeEnvironment.getApplication(), MEPNotificationActivity.class)
                .putExtra("action_loc_key", "MSG").putExtra("arg2", "Hello");
    }

    private static void tap(Intent intent) {
        Robolectric.buildActivity(MEPNotificationActivity.class, intent).setup();
    }
}
