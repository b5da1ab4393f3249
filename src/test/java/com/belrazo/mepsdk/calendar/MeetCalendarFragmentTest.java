package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.CalendarDayVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.meet.details.MeetDetailsFragment;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.parceler.Parcels;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The meetings tab, hosted in the stack container as the landing tab hosts it. */
@RunWith(RobolectricTestRunner.class)
public class MeetCalendarFragmentTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private Sdk bob;

    @Before
    public void setUp() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        // The app's meet screen, as MepSessionManager hands it in.
        AppConfig.getInstance().setMeetUiHandler((context, args) -> ViewUtils2.showFragmentForResult(context, null, 133,
                ActivityRouter.getContainerActivity(8), MeetDetailsFragment.class.getName(), args, MeetDetailsFragment.TAG));
    }

    static MXStackActivity open(Class<?> fragment, Bundle args) {
        MXStackActivity starter = Robolectric.buildActivity(MXStackActivity.class).setup().get();
        ViewUtils2.showFragment(starter, ActivityRouter.getContainerActivity(8), fragment.getName(), args, "screen");
        Intent intent = shadowOf(starter).getNextStartedActivity();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        LocalServer.idle();
        return activity;
    }

    /** The row of the meet list showing this text, else null. */
    static View row(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (v.getParent() instanceof View && v.getId() != R.id.meet_list_item_root_layout) {
                v = (View) v.getParent();
            }
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private MXStackActivity openTab() {
        return open(MeetCalendarFragment.class, null);
    }

    private static void layout(MXStackActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        LocalServer.idle();
    }

    @Test
    public void listAndDayStripShowTheMeetsAndFollowChangesAndRefresh() throws Exception {
        LocalServer.scheduleMeet(com.belrazo.binder.model.BoardRequestClient.getSdk(), "Design review", 2 * DAY);
        MXStackActivity activity = openTab();
        layout(activity);
        View review = row(activity.findViewById(R.id.list_meet), "Design review");
        assertNotNull(review);
        assertEquals("Cancel", ((TextView) review.findViewById(R.id.btn_action)).getText().toString());
        CalendarView strip = activity.findViewById(R.id.list_calendar);
        int marked = 0;
        for (CalendarDayVO day : strip.getDataList()) {
            marked += day.hasMeet() ? 1 : 0;
        }
        assertEquals(1, marked);

        LocalServer.scheduleMeet(bob, "Budget", DAY, "u-alice");
        layout(activity);
        assertNotNull(row(activity.findViewById(R.id.list_meet), "Budget"));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        LocalServer.idle();
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void joiningALiveMeetOpensItsScreen() {
        String board = LocalServer.scheduleMeet(bob, "Standup", DAY, "u-alice");
        Request start = new Request("START_MEET");
        start.setId("start");
        start.put("session_key", bob.getStringProperty(board, "", "meet_session_key"));
        bob.send(start);
        LocalServer.idle();
        MXStackActivity activity = openTab();
        layout(activity);
        View standup = row(activity.findViewById(R.id.list_meet), "Standup");
        assertEquals("Join", ((TextView) standup.findViewById(R.id.btn_action)).getText().toString());
        standup.findViewById(R.id.btn_action).performClick();
        LocalServer.idle();
        assertTrue(MeetManager.isMeetInProgress());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetDetailsFragment.class.getName(), details.getStringExtra("mx_fragment_class"));
    }

    @Test
    public void startFromTheDetailsScreenStartsTheMeet() {
        Sdk alice = com.belrazo.binder.model.BoardRequestClient.getSdk();
        String board = LocalServer.scheduleMeet(alice, "Kickoff", DAY);
        MXStackActivity activity = openTab();
        UserBinderVO vo = new UserBinderVO();
        vo.setUserBinder(new UserBinder(alice.getUserId(), board));
        Intent result = new Intent().putExtra("join_meer_flag", true).putExtra("arg_meet_from_calendar", Parcels.wrap(vo));
        activity.findFragmentByTag("screen").onActivityResult(133, android.app.Activity.RESULT_OK, result);
        LocalServer.idle();
        assertTrue(MeetManager.isCurrentMeet(alice.getStringProperty(board, "", "meet_session_key")));
        assertTrue(alice.getBooleanProperty(board, "", "is_meet_started"));
    }

    @Test
    public void decliningAnInvitationDropsTheMeet() {
        LocalServer.scheduleMeet(bob, "Offsite", DAY, "u-alice");
        MXStackActivity activity = openTab();
        layout(activity);
        View offsite = row(activity.findViewById(R.id.list_meet), "Offsite");
        assertEquals(View.VISIBLE, offsite.findViewById(R.id.btn_reject).getVisibility());
        offsite.findViewById(R.id.btn_reject).performClick();
        LocalServer.idle();
        layout(activity);
        assertNull(row(activity.findViewById(R.id.list_meet), "Offsite"));
    }

    @Test
    public void playingARecordingOpensTheMeetsConversation() {
        Sdk alice = com.belrazo.binder.model.BoardRequestClient.getSdk();
        String board = LocalServer.scheduleMeet(alice, "Retro", DAY);
        for (String command : new String[]{"START_MEET", "END_MEET"}) {
            Request req = new Request(command);
            req.setId(command);
            req.put("session_key", alice.getStringProperty(board, "", "meet_session_key"));
            alice.send(req);
            LocalServer.idle();
        }
        MXStackActivity activity = openTab();
        layout(activity);
        View retro = row(activity.findViewById(R.id.list_meet), "Retro");
        retro.findViewById(R.id.tv_play).performClick();
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), chat.getComponent().getClassName());
    }
}
