/*
 * Tests the meet details screen for an owner and for an invitee. The second action button's label
 * and effect follow the meet's state (Start, Join, Accept), and the first one edits or declines.
 * Delete, recordings and the participants list lead on from the same screen. Meets are made with
 * LocalServer.scheduleMeet and moved on with Meetings.command, opened from the meetings tab with
 * Meetings.details, and checked through Alice's or Bob's Sdk properties.
 */
package com.belrazo.mepsdk.meet.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Meetings;
import com.belrazo.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The meet details screen, opened by tapping a meet in the meetings tab (the app started from its
 * launcher), its result handed back to the tab, and the participants list it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetDetailsFragmentTest {
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, passed to scheduleMeet as an offset; the past-meet test
     * passes -3 * DAY.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * alice is the app's logged-in session from BoardRequestClient; bob is a separate session
     * signed in alongside it.
     */
    private Sdk alice, bob;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        alice = BoardRequestClient.getSdk();
        bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps and then idles, so any request the tap sends completes before the next check.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        LocalServer.idle();
    }

    @Test
    public void ownerStartsTheMeetFromItsDetails() {
        String board = LocalServer.scheduleMeet(alice, "Kickoff", DAY);
        Activity main = Meetings.tab();
        Activity details = Meetings.details(main, "Kickoff");
        assertEquals("Kickoff", text(details, R.id.tv_meet_title));
        // A meet Alice owns that has not started offers Start Meeting.
        assertEquals("Start Meeting", text(details, R.id.btn_action_2));
        tap(details, R.id.btn_action_2);
        assertTrue(details.isFinishing());
        // The details screen finishes and its result goes back to the tab, after which the meet's
        // session key must be the current meet.
        Meetings.returnResult(main, details);
        assertTrue(MeetManager.isCurrentMeet(alice.getStringProperty(board, "", "meet_session_key")));
        assertTrue(alice.getBooleanProperty(board, "", "is_meet_started"));
    }

    @Test
    public void inviteeJoinsALiveMeetFromItsDetails() {
        String board = LocalServer.scheduleMeet(bob, "Standup", DAY, "u-alice");
        // Bob starts his meet, so Alice, the invitee, is offered Join Meeting instead of Accept.
        Meetings.command(bob, board, "START_MEET");
        Activity main = Meetings.tab();
        Activity details = Meetings.details(main, "Standup");
        assertEquals("Join Meeting", text(details, R.id.btn_action_2));
        tap(details, R.id.btn_action_2);
        Meetings.returnResult(main, details);
        assertTrue(MeetManager.isCurrentMeet(bob.getStringProperty(board, "", "meet_session_key")));
    }

    @Test
    public void ownerEditsTheMeetThroughTheScheduleForm() {
        String board = LocalServer.scheduleMeet(alice, "Design review", DAY);
        Request agenda = new Request("UPDATE_MEET");
        agenda.setId("agenda");
        agenda.put("board_id", board);
        agenda.put("agenda", "Mockups");
        alice.send(agenda);
        // The start time is captured before editing, to prove that changing only the title keeps
        // it.
        long start = alice.getLongProperty(board, "", "scheduled_start_time");
        Activity details = Meetings.details(Meetings.tab(), "Design review");
        tap(details, R.id.btn_action_1);
        Activity form = AppStart.next();
        // The details screen is paused while the form is on top, so resuming it later can show the
        // edit.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(details);
        // The form is a ScheduleMeetFragment, named in the host intent's "mx_fragment_class"
        // extra.
        assertEquals(ScheduleMeetFragment.class.getName(), form.getIntent().getStringExtra("mx_fragment_class"));
        EditText title = form.findViewById(R.id.et_meet_title);
        assertEquals("Design review", title.getText().toString());
        assertEquals("Mockups", text(form, R.id.et_meet_agenda));
        // The form loads the meet's existing values, including auto-record switched on.
        assertTrue(((CompoundButton) form.findViewById(R.id.switch_auto_record)).isChecked());
        title.setText("Design review II");
        // Saving through the right toolbar text button finishes the form.
        tap(form, R.id.btn_right_text);
        assertTrue(form.isFinishing());
        assertEquals("Design review II", alice.getStringProperty(board, "", "meet_topic"));
        assertEquals("Mockups", alice.getStringProperty(board, "", "meet_agenda"));
        // Start and end are unchanged: the end is the start plus 3600000 ms, one hour.
        assertEquals(start, alice.getLongProperty(board, "", "scheduled_start_time"));
        assertEquals(start + 3600000, alice.getLongProperty(board, "", "scheduled_end_time"));
        assertTrue(alice.getBooleanProperty(board, "", "auto_record"));
        // Resuming details and laying it out again lets it show the new title.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(details);
        Meetings.layout(details);
        assertEquals("Design review II", text(details, R.id.tv_meet_title));
    }

    @Test
    public void inviteeAcceptsOrDeclines() {
        // Two meets from Bob inviting Alice, one day and two days ahead: one to accept and one to
        // decline.
        LocalServer.scheduleMeet(bob, "Budget", DAY, "u-alice");
        LocalServer.scheduleMeet(bob, "Offsite", 2 * DAY, "u-alice");
        Activity main = Meetings.tab();
        Activity details = Meetings.details(main, "Budget");
        assertEquals("Accept", text(details, R.id.btn_action_2));
        tap(details, R.id.btn_action_2);
        Meetings.layout(details);
        // After accepting, the second action button is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.btn_action_2).getVisibility());

        details = Meetings.details(main, "Offsite");
        assertEquals("Decline", text(details, R.id.btn_action_1));
        tap(details, R.id.btn_action_1);
        // Declining closes the details screen and removes the meet's row from the tab.
        assertTrue(details.isFinishing());
        assertNull(Meetings.row(main, "Offsite"));
    }

    @Test
    public void ownerDeletesAMeetWhoseTimeIsOver() {
        // Scheduled three days back, so its time is over.
        String board = LocalServer.scheduleMeet(alice, "Old sync", -3 * DAY);
        Activity main = Meetings.tab();
        Activity details = Meetings.details(main, "Old sync");
        tap(details, R.id.btn_delete_meet);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the dialog's positive button, so the delete request completes.
        LocalServer.idle();
        assertTrue(details.isFinishing());
        // The board is gone from Alice's own "boards" list.
        assertFalse(alice.getListProperty("u-alice", "", "boards").contains(board));
        assertNull(Meetings.row(main, "Old sync"));
    }

    @Test
    public void recordingsPlay() {
        String board = LocalServer.scheduleMeet(alice, "Retro", DAY);
        // Starting and ending the meet leaves a recording, which the details screen shows.
        Meetings.command(alice, board, "START_MEET");
        Meetings.command(alice, board, "END_MEET");
        Activity details = Meetings.details(Meetings.tab(), "Retro");
        // The recording is listed as the meet's topic with an .mp4 name.
        assertEquals("Retro.mp4", text(details, R.id.tv_record_info));
        tap(details, R.id.iv_play);
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Playing starts an ACTION_VIEW intent whose URL contains "/recordings/".
        assertTrue(play.getDataString().contains("/recordings/"));
    }

    @Test
    public void participantsListAndInvitingToTheMeet() {
        // The owner plus one invitee, so the list shows two participants.
        LocalServer.scheduleMeet(alice, "Planning", DAY, "u-bob");
        Activity details = Meetings.details(Meetings.tab(), "Planning");
        tap(details, R.id.layout_item_flow_participants);
        Activity participants = AppStart.next();
        LinearLayout rows = participants.findViewById(R.id.layout_members);
        assertEquals(2, rows.getChildCount());
        // The title counts the rows: "Participants(2)".
        assertEquals("Participants(2)", text(participants, R.id.actionbar_title));

        tap(participants, R.id.btn_right_text);
        Activity picker = AppStart.next();
        // Dave is picked in the contact picker opened by the right text button.
        Screens.row((RecyclerView) picker.findViewById(R.id.contact_recycleview), "Dave Dunn").performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        Meetings.returnResult(participants, picker);
        // After the result is handed back, a third row appears and the title updates to match.
        assertEquals(3, rows.getChildCount());
        assertEquals("Participants(3)", text(participants, R.id.actionbar_title));
    }
}
