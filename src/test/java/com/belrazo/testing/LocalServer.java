package com.belrazo.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.AuthServiceImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.server.Server;

import org.robolectric.RuntimeEnvironment;

/**
 * For tests against the in-process server: start it again from its seed data, log the app in
 * as a seed user, and run the main looper so that answers and updates arrive.
 */
public final class LocalServer {
    public static final String ALICE = "alice@acme.test", ALICE_PASSWORD = "Alice#2024";
    public static final String BOB = "bob@acme.test", BOB_PASSWORD = "Bob#2024x";
    public static final String CAROL = "carol@client.test", CAROL_PASSWORD = "Carol#2024";
    /** Of the org that turns home on: the app starts on the dashboard. */
    public static final String GRACE = "grace@northwind.test", GRACE_PASSWORD = "Grace#2024";
    public static final String HANK = "hank@northwind.test", HANK_PASSWORD = "Hank#2024";

    private LocalServer() {
    }

    /** A callback that keeps what it was given; 0 as errorCode while none came. */
    public static final class Outcome<T> implements ApiBase.Callback<T> {
        public T value;
        public boolean completed;
        public int errorCode;

        @Override
        public void onCompleted(T result) {
            completed = true;
            value = result;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
        }
    }

    /** Ends the app's session and managers and starts the server again from its seed data. */
    public static void reset() {
        ProfileInteractorImpl.getInstance().release();
        BelrazoCore.getInstance().release();
        BoardRequestClient.getInstance().cleanup();
        Server.reset();
        idle();
    }

    /** Resets, then logs the app in as this seed user, set up as the app's start sets it up. */
    public static void login(String email, String password) {
        reset();
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        FeatureToggles.getInstance().init(RuntimeEnvironment.getApplication());
        new AuthServiceImpl().loginWithEmail(email, password, null, false, null);
        idle();
        assertTrue("login as " + email, BoardRequestClient.getSdk().isLinked());
    }

    /**
     * Schedules a meet as the session's user, starting in startsIn ms for an hour, and invites
     * the users; returns the meet's board.
     */
    public static String scheduleMeet(com.belrazo.isdk.Sdk sdk, String name, long startsIn, String... invitees) {
        long start = System.currentTimeMillis() + startsIn;
        final String[] board = new String[1];
        com.belrazo.isdk.protocol.Request req = new com.belrazo.isdk.protocol.Request("SCHEDULE_MEET");
        req.setId("schedule-" + name);
        req.put("name", name);
        req.put("scheduled_start_time", start);
        req.put("scheduled_end_time", start + 3600000);
        req.put("auto_record", true);
        sdk.send(req, (response, id) -> board[0] = response.getContent().getString("board_id"));
        idle();
        if (invitees.length > 0) {
            com.belrazo.isdk.protocol.Request invite = new com.belrazo.isdk.protocol.Request("INVITE_TO_MEET");
            invite.setId("invite-" + name);
            invite.put("board_id", board[0]);
            invite.put("user_ids", java.util.Arrays.asList(invitees));
            sdk.send(invite);
            idle();
        }
        return board[0];
    }

    /** Sends the session's user's request of one value, and runs what it starts. */
    public static void send(com.belrazo.isdk.Sdk sdk, String command, String key, Object value) {
        com.belrazo.isdk.protocol.Request req = new com.belrazo.isdk.protocol.Request(command);
        req.setId(command + value);
        req.put(key, value);
        sdk.send(req);
        idle();
    }

    /** Runs what the main looper holds: answers, updates and what they start. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
