/*
 * Tests the schedule form that Alice opens from the meetings tab, with its title set to Budget
 * during setup. A full schedule sets an agenda, auto record and Bob as invitee, saves, and is then
 * checked from Bob's session on the server. An end time set before the start keeps the form open
 * and creates nothing. Meets are found by reading a user's board list and matching each board's
 * meet_topic.
 */
package com.belrazo.mepsdk.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.Sdk;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Meetings;
import com.belrazo.testing.Screens;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

/** The schedule form, opened from the meetings tab's Schedule action, the app started from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMeetFragmentTest {
    /**
     * The main window with the meetings tab, kept so the list can be checked after the form
     * closes.
     */
    private Activity main;
    private Activity form;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        main = Meetings.tab();
        // Menu item 1 is the tab's Schedule action; the form is the activity it starts.
        assertTrue(shadowOf(main).clickMenuItem(1));
        form = AppStart.next();
        ((EditText) form.findViewById(R.id.et_meet_title)).setText("Budget");
    }

    /** The meets the user holds with this name. */
    private static List<String> boardsNamed(Sdk sdk, String user, String name) {
        // Matches keep the order of the user's board list; an empty result means no meet has that
        // name.
        List<String> found = new java.util.ArrayList<>();
        for (String board : sdk.getListProperty(user, "", "boards")) {
            if (name.equals(sdk.getStringProperty(board, "", "meet_topic"))) {
                found.add(board);
            }
        }
        return found;
    }

    @Test
    public void schedulesTheMeetWithAgendaAutoRecordAndInvitees() {
        ((EditText) form.findViewById(R.id.et_meet_agenda)).setText("Numbers for Q3");
        // Clicking toggles auto record, which the server check later expects to be on.
        form.findViewById(R.id.switch_auto_record).performClick();
        form.findViewById(R.id.invite_member_icon).performClick();
        Activity picker = AppStart.next();
        assertTrue(picker instanceof InviteActivity);
        Screens.row((RecyclerView) picker.findViewById(R.id.contact_recycleview), "Bob Baker").performClick();
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        // Meetings.returnResult hands the picker's result, with Bob selected, back to the form.
        Meetings.returnResult(form, picker);

        form.findViewById(R.id.btn_right_text).performClick();
        LocalServer.idle();
        // Saving closes the form, and the new meet shows in the tab's list.
        assertTrue(form.isFinishing());
        assertNotNull(Meetings.row(main, "Budget"));
        // Bob's own session confirms the invite reached him with the agenda and recording flag
        // intact.
        Sdk bob = Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD);
        String meet = boardsNamed(bob, "u-bob", "Budget").get(0);
        assertEquals("Numbers for Q3", bob.getStringProperty(meet, "", "meet_agenda"));
        assertTrue(bob.getBooleanProperty(meet, "", "auto_record"));
        assertEquals("10", bob.getStringProperty("u-bob", meet, "status"));
    }

    @Test
    public void anEndBeforeTheStartIsCaughtOnTheForm() {
        form.findViewById(R.id.layout_end_time).performClick();
        // Runs the pending fragment transaction so the date picker can be found by its tag.
        form.getFragmentManager().executePendingTransactions();
        DatePickerDialog date = (DatePickerDialog) form.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        // Calls the listener directly with yesterday's date, as if it had been picked in the
        // dialog.
        date.getOnDateSetListener().onDateSet(date, dayBefore.get(Calendar.YEAR), dayBefore.get(Calendar.MONTH),
                dayBefore.get(Calendar.DAY_OF_MONTH));
        form.getFragmentManager().executePendingTransactions();
        TimePickerDialog time = (TimePickerDialog) form.getFragmentManager().findFragmentByTag("Timepickerdialog");
        // With the time set, the end falls on the day before today.
        time.getOnTimeSetListener().onTimeSet(time, 9, 0, 0);

        form.findViewById(R.id.btn_right_text).performClick();
        LocalServer.idle();
        // The form stays open, and Alice's boards hold no Budget meet.
        assertFalse(form.isFinishing());
        assertTrue(boardsNamed(BoardRequestClient.getSdk(), "u-alice", "Budget").isEmpty());
    }
}
