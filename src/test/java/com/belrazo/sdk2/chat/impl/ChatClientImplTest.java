/*
 * Drives calls in Alice's app against the in-process server: setUp starts her app linked from its
 * launcher and signs Bob in with a separate Sdk session. bobCallsAlice has Bob start a call meet,
 * then send a CREATE_CALL_LOG that names Alice as the peer, which makes her app show the ringing
 * prompt. The tests then answer it, decline it or let Bob cancel it, and read the call's status
 * back through Bob's session. The last test dials a PBX number for the linked user, with no screen
 * involved.
 */
package com.belrazo.sdk2.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.session.meet.MeetStartOptions;
import com.belrazo.mepsdk.meet.details.MeetDetailsFragment;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The call client in Alice's app, started from its launcher: Bob calls her through his own
 * session, and her app rings with a prompt that answers or declines.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatClientImplTest {
    private Sdk bob;
    /**
     * Filled by the start callback only after LocalServer.idle() runs, so it is null until then.
     */
    private MeetSession bobsMeet;
    /**
     * Set from the CREATE_CALL_LOG answer and read by bobsCallStatus and the cancel test.
     */
    private String callId;

    @Before
    public void setUp() {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
    }

    /** Bob starts a call meet and logs a call to Alice in it; her app shows the ringing prompt. */
    private AlertDialog bobCallsAlice() {
        MeetStartOptions options = new MeetStartOptions();
        options.topic = "Bob's Call";
        options.call = true;
        MeetSession.start(bob, options, new MeetCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession s) {
                bobsMeet = s;
            }

            @Override
            public void onFailed(MeetError error) {
                throw new AssertionError(error.toString());
            }
        });
        // Runs the start so that onCompleted fills bobsMeet; the log below reads its session key
        // and board and would throw NullPointerException without this.
        LocalServer.idle();
        Request log = new Request("CREATE_CALL_LOG");
        log.setId("call");
        log.put("type", 10);
        // The log is sent as INITIALIZED; after the idle, the ringing test reads it back from the
        // server as RINGING.
        log.put("status", CallState.INITIALIZED.getStatus());
        log.put("session_key", bobsMeet.getSessionKey());
        log.put("board_id", bobsMeet.getBoardId());
        log.put("peer_user_id", "u-alice");
        bob.send(log, (response, id) -> callId = response.getContent().getString("call_id"));
        LocalServer.idle();
        // getLatestDialog returns the most recently created dialog, which must be the ringing
        // prompt, checked here by its message text.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bob Baker is calling", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        return prompt;
    }

    private String bobsCallStatus() {
        // Bob's Sdk gives the status as a string, so the tests compare it with String.valueOf of
        // the expected CallState status.
        return bob.getStringProperty("u-bob", callId, "status");
    }

    @Test
    public void incomingCallRingsAndDecliningRejectsIt() {
        AlertDialog prompt = bobCallsAlice();
        assertEquals(String.valueOf(CallState.RINGING.getStatus()), bobsCallStatus());
        // The negative button declines; after the idle, the log must read DECLINED and no meet may
        // be left running.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LocalServer.idle();
        assertEquals(String.valueOf(CallState.DECLINED.getStatus()), bobsCallStatus());
        assertFalse(MeetManager.isMeetInProgress());
    }

    @Test
    public void answeringJoinsTheCallAndShowsItsMeet() {
        // The positive button answers the call.
        bobCallsAlice().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.idle();
        CallSession session = CallSessionHolder.getInstance().getSession();
        assertNotNull(session);
        assertEquals(CallState.CONNECTED, ((CallSessionImpl) session).getCall().getState());
        assertTrue(MeetManager.isCurrentMeet(bobsMeet.getSessionKey()));
        // Bob, who started the meet, and Alice, who joined it by answering.
        assertEquals(2, MeetManager.getInstance().getParticipantList().size());
        // AppStart.next starts the screen that answering asked for, which must host
        // MeetDetailsFragment.
        assertEquals(MeetDetailsFragment.class.getName(), AppStart.next().getIntent().getStringExtra("mx_fragment_class"));
    }

    @Test
    public void aCallTheCallerEndsFirstStopsRinging() {
        AlertDialog prompt = bobCallsAlice();
        // Bob updates the log item callId to CANCELED before Alice acts, and her prompt must
        // close.
        Request cancel = new Request("UPDATE_CALL_LOG");
        cancel.setId("cancel");
        cancel.setItemId(callId);
        cancel.put("status", CallState.CANCELED.getStatus());
        bob.send(cancel);
        LocalServer.idle();
        assertFalse(prompt.isShowing());
    }

    /** No screen dials a number; the client does it for the linked user. */
    @Test
    public void pbxCallDialsTheNumberAtTheUsersSipDomain() {
        final CallSession[] session = new CallSession[1];
        // The number carries spaces, brackets and dashes; the assertion below expects them
        // stripped into +15550102030 at the linked user's SIP domain.
        ChatClientImpl.getInstance().startPBXCall("+1 (555) 010-2030", new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession s) {
                session[0] = s;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        LocalServer.idle();
        Call call = ((CallSessionImpl) session[0]).getCall();
        assertEquals("<sip:+15550102030@acme.test>",
                BoardRequestClient.getSdk().getStringProperty("u-alice", call.getId(), "peer_sip_address"));
        assertTrue(call.isOutgoing());
        // Hanging up the outgoing call before anyone answers leaves it CANCELED.
        session[0].hangup(null);
        LocalServer.idle();
        assertEquals(CallState.CANCELED, call.getState());
    }
}
