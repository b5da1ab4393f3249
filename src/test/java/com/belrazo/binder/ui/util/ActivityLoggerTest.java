/*
 * Checks entries written to the signed-in user's activity_logs list. One test covers a session
 * expiry noticed by the session manager; the other covers events posted directly through
 * ActivityLogger, whose data field holds a JSON payload specific to each event. Entries are read
 * back in order, so the asserts pick them by index.
 */
package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.MepSessionManager;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoggerTest {

    @Test
    public void anExpiredSessionIsPostedToTheUsersActivityLog() throws Exception {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        // The app last synced past its session limit (40 days ago); its next check expires the session.
        Method synced = MepSessionManager.class.getDeclaredMethod("setLastSyncTime", long.class);
        synced.setAccessible(true);
        synced.invoke(null, System.currentTimeMillis() - Duration.ofDays(40).toMillis());
        // Advancing the main looper by 30 seconds gives the next session check time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        LocalServer.idle();

        // Alice signs in again on a separate session to read the log.
        Sdk alice = Sdk.signIn(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        List<String> logs = alice.getListProperty(alice.getUserId(), "", "activity_logs");
        assertEquals(1, logs.size());
        assertEquals("USER_SESSIONS", alice.getStringProperty(alice.getUserId(), logs.get(0), "category"));
        assertEquals("USER_SESSION_EXPIRED", alice.getStringProperty(alice.getUserId(), logs.get(0), "action"));
        assertEquals(LocalServer.ALICE, alice.getStringProperty(alice.getUserId(), logs.get(0), "email"));
    }

    @Test
    public void eachEventCarriesItsOwnPayload() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        // The two events are posted in this order and become logs 0 and 1.
        ActivityLogger.logMissedCall("user-bob", "Bob Baker", "internal");
        ActivityLogger.logToDoCopied(new UserBinder(me(), "board-kickoff"), new UserBinder(me(), "board-laptop"), todo());
        LocalServer.idle();

        Sdk sdk = BoardRequestClient.getSdk();
        String me = sdk.getUserId();
        List<String> logs = sdk.getListProperty(me, "", "activity_logs");
        assertEquals(2, logs.size());
        assertEquals("CALL_ACTIONS", sdk.getStringProperty(me, logs.get(0), "category"));
        assertEquals("{\"callerId\":\"user-bob\",\"callerName\":\"Bob Baker\",\"contactType\":\"internal\"}",
                sdk.getStringProperty(me, logs.get(0), "data"));
        assertEquals("TO_DO_COPIED", sdk.getStringProperty(me, logs.get(1), "action"));
        // userName holds the to-do's name, Agenda, and the binders appear by their names rather
        // than their ids.
        assertEquals("{\"fromBinder\":\"Project Kickoff\",\"toBinder\":\"Laptop Purchase\",\"userName\":\"Agenda\"}",
                sdk.getStringProperty(me, logs.get(1), "data"));
    }

    private static String me() {
        return BoardRequestClient.getSdk().getUserId();
    }

    /** A to-do made on the server, as the to-do list reads it. */
    private static BinderTodo todo() {
        // Creates the to-do with request id "t1" and reads it back as the board's first to-do, so
        // the board must hold no other to-do beforehand.
        Request req = new Request("TODO_CREATE");
        req.setId("t1");
        req.put("board_id", "board-kickoff");
        req.put("name", "Agenda");
        BoardRequestClient.getSdk().send(req);
        LocalServer.idle();
        return new BinderTodo("board-kickoff", BoardRequestClient.getSdk().getListProperty("board-kickoff", "", "todos").get(0));
    }
}
