package com.belrazo.binder.ui.util;

import static org.junit.Assert.assertEquals;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Member2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoggerTest {

    @Test
    public void eventsArePostedToTheUsersActivityLog() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        ActivityLogger.logSessionExpired();
        ActivityLogger.logMissedCall("user-bob", "Bob Baker", "internal");
        ActivityLogger.logToDoCopied(new UserBinder(me(), "board-kickoff"), new UserBinder(me(), "board-laptop"), todo());
        LocalServer.idle();

        Sdk sdk = BoardRequestClient.getSdk();
        String me = sdk.getUserId();
        List<String> logs = sdk.getListProperty(me, "", "activity_logs");
        assertEquals(3, logs.size());
        assertEquals("USER_SESSION_EXPIRED", sdk.getStringProperty(me, logs.get(0), "action"));
        assertEquals(LocalServer.ALICE, sdk.getStringProperty(me, logs.get(0), "email"));
        assertEquals("CALL_ACTIONS", sdk.getStringProperty(me, logs.get(1), "category"));
        assertEquals("{\"callerId\":\"user-bob\",\"callerName\":\"Bob Baker\",\"contactType\":\"internal\"}",
                sdk.getStringProperty(me, logs.get(1), "data"));
        assertEquals("{\"fromBinder\":\"Project Kickoff\",\"toBinder\":\"Laptop Purchase\",\"userName\":\"Agenda\"}",
                sdk.getStringProperty(me, logs.get(2), "data"));
    }

    private static String me() {
        return BoardRequestClient.getSdk().getUserId();
    }

    /** A to-do made on the server, as the to-do list reads it. */
    private static Member2 todo() {
        Request req = new Request("TODO_CREATE");
        req.setId("t1");
        req.put("board_id", "board-kickoff");
        req.put("name", "Agenda");
        BoardRequestClient.getSdk().send(req);
        LocalServer.idle();
        return new Member2("board-kickoff", BoardRequestClient.getSdk().getListProperty("board-kickoff", "", "todos").get(0));
    }
}
