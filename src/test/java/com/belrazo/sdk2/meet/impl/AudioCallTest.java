/*
 * Drives a one-to-one audio call that Alice places to Bob through her app's screens. The @Before
 * method logs her in, launches the app, switches to the contacts tab, opens Bob's profile and taps
 * Call, then keeps the CallSessionImpl it finds in CallSessionHolder. Bob acts through his own Sdk
 * session: he joins the call's meet, declines the call, or never answers. Each test checks the
 * call log's state and whether a meet is still in progress.
 */
package com.belrazo.sdk2.meet.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.meet.details.MeetDetailsFragment;
import com.belrazo.sdk2.meet.AbsCallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.TimerTask;

/**
 * A 1:1 audio call from Alice to Bob, started from Bob's profile (the contacts tab of the app
 * started from its launcher); Bob acts through his own session.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCallTest {
    private Sdk bob;
    /**
     * Alice's side of the call; every test reads and drives it.
     */
    private CallSessionImpl call;

    /** Alice opens Bob's profile from the contacts tab and taps Call; the call screen opens. */
    @Before
    public void callBobFromHisProfile() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        Activity main = AppStart.launch();
        ((ViewPager) main.findViewById(R.id.landing_pager)).setCurrentItem(1, false);
        Screens.row((RecyclerView) main.findViewById(R.id.contact_recycleview), "Bob Baker").performClick();
        Activity profile = AppStart.next();
        // The microphone permission is granted before Call is tapped, so the call starts with it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        profile.findViewById(R.id.profile_detail_misc_call).performClick();
        LocalServer.idle();
        call = (CallSessionImpl) CallSessionHolder.getInstance().getSession();
        assertEquals(MeetDetailsFragment.class.getName(), AppStart.next().getIntent().getStringExtra("mx_fragment_class"));
        assertEquals("u-bob", call.getCall().getPeerUserId());
        // Right after the tap, the call log is INITIALIZED while getCallState is still null.
        // getCallState moves to CONNECTING only once Bob joins, and to CONNECTED once he joins
        // audio.
        assertEquals(CallState.INITIALIZED, call.getCall().getState());
        assertNull(call.getCallState());
        assertTrue(call.isInCall());
    }

    private MeetSession bobJoins() {
        final MeetSession[] joined = new MeetSession[1];
        // Bob joins by the call's meet id; the one-element array carries the session out of the
        // anonymous callback and is filled only after idle().
        MeetSession.join(bob, call.getCall().getMeetId(), new MeetCallback<MeetSession>() {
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
    public void connectsWhenBobJoinsAndEndsOnHangup() {
        MeetSession bobs = bobJoins();
        assertEquals(CallState.CONNECTING, call.getCallState());
        // Joining the meet alone leaves the call CONNECTING; Bob joining audio makes it CONNECTED.
        bobs.joinAudio(null);
        LocalServer.idle();
        assertEquals(CallState.CONNECTED, call.getCallState());

        // Hanging up a connected call records ENDED, ends Bob's meet session too, and leaves no
        // meet in progress; hanging up before he joins records CANCELED instead.
        call.hangup(null);
        LocalServer.idle();
        assertEquals(CallState.ENDED, call.getCall().getState());
        assertTrue(bobs.isEnded());
        assertFalse(MeetManager.isMeetInProgress());
    }

    /** Switching to a meet clears the call flag, so the chat list's join then joins it as a meet. */
    @Test
    public void switchingToAMeetClearsTheCallFlag() {
        bobJoins();
        // The call's board as Alice's binder: isCallFlagSet is true during the call and false
        // after switchToMeet, while hasCallFlag stays true.
        UserBinder board = new UserBinder(BoardRequestClient.getSdk().getUserId(), call.getCall().getBoardId());
        assertTrue(board.isCallFlagSet());
        call.switchToMeet();
        LocalServer.idle();
        assertFalse(board.isCallFlagSet());
        assertTrue(board.hasCallFlag());
    }

    @Test
    public void hangingUpBeforeBobJoinsCancels() {
        call.hangup(null);
        LocalServer.idle();
        assertEquals(CallState.CANCELED, call.getCall().getState());
        assertFalse(MeetManager.isMeetInProgress());
    }

    @Test
    public void noAnswerWhenTheCallTimerRunsOut() throws Exception {
        // Reads AbsCallSession's private timerTask field by reflection and runs it at once, so the
        // no-answer timeout fires without waiting for the timer.
        Field timer = AbsCallSession.class.getDeclaredField("timerTask");
        timer.setAccessible(true);
        ((TimerTask) timer.get(call)).run();
        LocalServer.idle();
        assertEquals(CallState.NO_ANSWER, call.getCall().getState());
        assertFalse(MeetManager.isMeetInProgress());
    }

    @Test
    public void bobDecliningEndsTheCallAsDeclined() {
        // Bob declines by updating the call log item to DECLINED; Alice's session must take that
        // state and end its meet.
        Request decline = new Request("UPDATE_CALL_LOG");
        decline.setId("decline");
        decline.setItemId(call.getCall().getId());
        decline.put("status", CallState.DECLINED.getStatus());
        bob.send(decline);
        LocalServer.idle();
        assertEquals(CallState.DECLINED, call.getCall().getState());
        assertFalse(MeetManager.isMeetInProgress());
    }
}
