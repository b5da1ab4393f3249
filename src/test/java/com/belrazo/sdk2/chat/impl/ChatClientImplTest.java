package com.belrazo.sdk2.chat.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.session.meet.MeetStartOptions;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.testing.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The call client on Alice's device: Bob calls her through his own session. */
@RunWith(RobolectricTestRunner.class)
public class ChatClientImplTest {
    private final List<Call> received = new ArrayList<>();
    private final ChatClientImpl client = ChatClientImpl.getInstance();
    private Sdk bob;
    private MeetSession bobsMeet;

    @Before
    public void setUp() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        client.setCallEventListener(new ChatClientUCCallEx.CallEventListener() {
            @Override
            public void onCallsReceived(List<Call> calls) {
                received.addAll(calls);
            }

            @Override
            public void onCallsUpdated(List<Call> calls) {
            }
        });
        LocalServer.idle();
    }

    @After
    public void tearDown() {
        client.setCallEventListener(null);
    }

    /** Bob starts a meet and logs a call to Alice in it; Alice's client hears it ringing. */
    private Call bobCallsAlice() {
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
        LocalServer.idle();
        Request log = new Request("CREATE_CALL_LOG");
        log.setId("call");
        log.put("type", 10);
        log.put("status", CallState.INITIALIZED.getStatus());
        log.put("session_key", bobsMeet.getSessionKey());
        log.put("board_id", bobsMeet.getBoardId());
        log.put("peer_user_id", "u-alice");
        bob.send(log);
        LocalServer.idle();
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void incomingCallRingsAndRejectingDeclinesIt() {
        Call call = bobCallsAlice();
        assertEquals(CallState.RINGING, call.getState());
        client.rejectCall(call, null);
        LocalServer.idle();
        assertEquals(CallState.DECLINED, call.getState());
        assertEquals(String.valueOf(CallState.DECLINED.getStatus()),
                bob.getStringProperty("u-bob", call.getId(), "status"));
    }

    @Test
    public void joiningAnIncomingCallConnectsIt() {
        Call call = bobCallsAlice();
        final CallSession[] session = new CallSession[1];
        client.joinCall(call, new ApiCallback<CallSession>() {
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
        assertNotNull(session[0]);
        assertEquals(CallState.CONNECTED, call.getState());
        assertTrue(MeetManager.isCurrentMeet(bobsMeet.getSessionKey()));
        assertEquals(2, MeetManager.getInstance().getParticipantList().size());
        session[0].hangup(null);
        LocalServer.idle();
    }

    @Test
    public void pbxCallDialsTheNumberAtTheUsersSipDomain() {
        final CallSession[] session = new CallSession[1];
        client.startPBXCall("+1 (555) 010-2030", new ApiCallback<CallSession>() {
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
        session[0].hangup(null);
        LocalServer.idle();
        assertEquals(CallState.CANCELED, call.getState());
    }
}
