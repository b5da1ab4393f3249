package com.belrazo.mepsdk.meet.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.binder.ui.event.BusEvent;
import com.belrazo.binder.ui.event.EventBus;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MeetUtils;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The meet details screen, opened from the meetings tab for a result (133), and its participants. */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailsFragmentTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private Sdk alice, bob;

    @Before
    public void setUp() {
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        FeatureToggles.getInstance().init(RuntimeEnvironment.getApplication());
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        alice = BoardRequestClient.getSdk();
        bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
    }

    private MXStackActivity openDetails(String board) {
        Activity calendar = Robolectric.buildActivity(MXStackActivity.class).setup().get();
        MeetUtils.openMeetFromCalendar(calendar, null, new UserBinder(alice.getUserId(), board));
        Intent intent = shadowOf(calendar).getNextStartedActivity();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        LocalServer.idle();
        layout(activity);
        return activity;
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        LocalServer.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ownerStartsTheMeetAndEditsIt() {
        MXStackActivity activity = openDetails(LocalServer.scheduleMeet(alice, "Design review", DAY));
        assertEquals("Design review", text(activity, R.id.tv_meet_title));
        assertEquals("Start Meeting", text(activity, R.id.btn_action_2));

        activity.findViewById(R.id.btn_action_1).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.belrazo.mepsdk.calendar.ScheduleMeetFragment", edit.getStringExtra("mx_fragment_class"));

        activity.findViewById(R.id.btn_action_2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("join_meer_flag", false));
    }

    @Test
    public void inviteeAcceptsOrDeclines() {
        MXStackActivity activity = openDetails(LocalServer.scheduleMeet(bob, "Budget", DAY, "u-alice"));
        assertEquals("Accept", text(activity, R.id.btn_action_2));
        activity.findViewById(R.id.btn_action_2).performClick();
        LocalServer.idle();
        layout(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_action_2).getVisibility());

        activity = openDetails(LocalServer.scheduleMeet(bob, "Offsite", DAY, "u-alice"));
        assertEquals("Decline", text(activity, R.id.btn_action_1));
        activity.findViewById(R.id.btn_action_1).performClick();
        LocalServer.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownerDeletesAMeetWhoseTimeIsOver() {
        String board = LocalServer.scheduleMeet(alice, "Old sync", -3 * DAY);
        MXStackActivity activity = openDetails(board);
        activity.findViewById(R.id.btn_delete_meet).performClick();
        LocalServer.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.idle();
        assertTrue(activity.isFinishing());
        assertTrue(!alice.getListProperty("u-alice", "", "boards").contains(board));
    }

    @Test
    public void recordingsPlay() {
        String board = LocalServer.scheduleMeet(alice, "Retro", DAY);
        for (String command : new String[]{"START_MEET", "END_MEET"}) {
            Request req = new Request(command);
            req.setId(command);
            req.put("session_key", alice.getStringProperty(board, "", "meet_session_key"));
            alice.send(req);
            LocalServer.idle();
        }
        MXStackActivity activity = openDetails(board);
        assertEquals("Retro.mp4", text(activity, R.id.tv_record_info));
        activity.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getDataString().contains("/recordings/"));
    }

    @Test
    public void participantsListAndInvitingToTheMeet() {
        MXStackActivity details = openDetails(LocalServer.scheduleMeet(alice, "Planning", DAY, "u-bob"));
        details.findViewById(R.id.layout_item_flow_participants).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        LocalServer.idle();
        android.widget.LinearLayout rows = activity.findViewById(R.id.layout_members);
        assertEquals(2, rows.getChildCount());
        assertEquals("Participants(2)", text(activity, R.id.actionbar_title));

        SimpleContact carol = new SimpleContact("u-carol", "");
        EventBus.getInstance().post(new BusEvent(105, Collections.singletonList(new ContactInfo(carol))));
        LocalServer.idle();
        assertEquals(3, rows.getChildCount());
        assertEquals("Participants(3)", text(activity, R.id.actionbar_title));
    }
}
