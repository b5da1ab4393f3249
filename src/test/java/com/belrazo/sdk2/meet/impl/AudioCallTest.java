package com.belrazo.sdk2.meet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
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

/** A 1:1 audio call from Alice to Bob through the call client; Bob acts through his own session. */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {
    private final List<CallState> states = new ArrayList<>();
    private final List<Call> received = new ArrayList<>();
    private boolean ended;
    private Sdk bob;

    private final ChatClientUCCallEx.CallEventListener calls = new ChatClientUCCallEx.CallEventListener() {
        @Override
        public void onCallsReceived(List<Call> list) {
            received.addAll(list);
        }

        @Override
        public void onCallsUpdated(List<Call> list) {
        }
    };

    @Before
    public void setUp() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        ChatClientImpl.getInstance().setCallEventListener(calls);
        LocalServer.idle();
    }

    @After
    public void tearDown() {
        ChatClientImpl.getInstance().setCallEventListener(null);
    }

    /** Alice calls Bob and listens to the call's states. */
    private CallSessionImpl callBob() {
        final CallSession[] session = new CallSession[1];
        ChatClientImpl.getInstance().startCall(new UserImpl(new Contact("u-bob", "")), new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession s) {
                session[0] = s;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        LocalServer.idle();
        assertNotNull("call started", session[0]);
        session[0].setEventListener(new CallSession.EventListener() {
            @Override
            public void onCallStateChanged(CallState state) {
                states.add(state);
            }

            @Override
            public void onCallSessionEnded(CallSession s) {
                ended = true;
            }
        });
        return (CallSessionImpl) session[0];
    }

    private MeetSession bobJoins(String meetId) {
        final MeetSession[] joined = new MeetSession[1];
        MeetSession.join(bob, meetId, new MeetCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession s) {
                joined[0] = s;
            }

            @Override
            public void onFailed(MeetError error) {
                throw new AssertionError(error.toString());
            }
        });
        LocalServer.idle();
        return joined[0];
    }

    @Test
    public void ringsConnectsWhenBobJoinsAndEndsOnHangup() {
        CallSessionImpl call = callBob();
        assertEquals(CallState.INITIALIZED, call.getCall().getState());
        MeetSession bobs = bobJoins(call.getCall().getMeetId());
        assertEquals(CallState.CONNECTING, states.get(states.size() - 1));
        bobs.joinAudio(null);
        LocalServer.idle();
        assertEquals(CallState.CONNECTED, states.get(states.size() - 1));

        call.hangup(null);
        LocalServer.idle();
        assertEquals(CallState.ENDED, states.get(states.size() - 1));
        assertTrue(ended);
        assertTrue(bobs.isEnded());
        assertFalse(MeetManager.isMeetInProgress());
        assertEquals(CallState.ENDED, call.getCall().getState());
    }

    @Test
    public void hangingUpBeforeBobJoinsCancels() {
        CallSessionImpl call = callBob();
        call.hangup(null);
        LocalServer.idle();
        assertEquals(CallState.CANCELED, states.get(0));
        assertEquals(CallState.CANCELED, call.getCall().getState());
        assertFalse(MeetManager.isMeetInProgress());
    }

    @Test
    public void noAnswerWhenBobDoesNotJoinInTime() {
        CallSessionImpl call = callBob();
        call.onCallTimeout();
        LocalServer.idle();
        assertEquals(CallState.NO_ANSWER, states.get(0));
        assertEquals(CallState.NO_ANSWER, call.getCall().getState());
        assertTrue(ended);
    }

    @Test
    public void bobDecliningEndsTheCallAsDeclined() {
        CallSessionImpl call = callBob();
        Request decline = new Request("UPDATE_CALL_LOG");
        decline.setId("decline");
        decline.setItemId(call.getCall().getId());
        decline.put("status", CallState.DECLINED.getStatus());
        bob.send(decline);
        LocalServer.idle();
        assertTrue(states.contains(CallState.DECLINED));
        assertFalse(states.contains(CallState.ENDED));
        assertFalse(MeetManager.isMeetInProgress());
    }
}
