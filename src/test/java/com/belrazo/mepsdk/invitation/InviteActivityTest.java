/*
 * Drives the contact chooser opened from the schedule form of an existing meet. Each tap on a row
 * toggles its selection. The done menu item finishes with RESULT_OK and a "contacts" list of the
 * contacts still selected. The form shows them once the result is handed back through
 * Meetings.returnResult.
 */
package com.belrazo.mepsdk.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Meetings;
import com.belrazo.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Test
    public void choosesInviteesForAMeetAndReturnsThem() {
        // Alice's meet, edited from the meetings tab: the invitees' "Invite" row.
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        LocalServer.scheduleMeet(BoardRequestClient.getSdk(), "Design review", 3600000);
        // On the meet's details, the first action button opens the schedule form, whose invite
        // icon starts the chooser.
        Meetings.details(Meetings.tab(), "Design review").findViewById(R.id.btn_action_1).performClick();
        Activity schedule = AppStart.next();
        schedule.findViewById(R.id.invite_member_icon).performClick();
        Activity chooser = AppStart.next();

        // Bob and Dave picked, Bob dropped again: Dave goes back to the form's invitees.
        RecyclerView list = chooser.findViewById(R.id.contact_recycleview);
        // Taps toggle: Bob is checked after his first tap and unchecked by the second, which
        // leaves only Dave selected.
        Screens.row(list, "Bob Baker").performClick();
        Screens.row(list, "Dave Dunn").performClick();
        assertTrue(((CheckBox) Screens.row(list, "Bob Baker").findViewById(R.id.checkbox)).isChecked());
        Screens.row(list, "Bob Baker").performClick();
        // Pressing done must finish the chooser with RESULT_OK.
        shadowOf(chooser).clickMenuItem(R.id.menu_done);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The result holds only the contacts checked at the moment done was pressed, so one entry.
        ArrayList<ContactInfo> picked = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("contacts");
        assertEquals(1, picked.size());
        assertEquals("Dave Dunn", picked.get(0).getName());
        // Robolectric does not deliver activity results itself, so the chooser's result is passed
        // to the form here.
        Meetings.returnResult(schedule, chooser);
        ViewGroup invitees = schedule.findViewById(R.id.layout_members);
        // Dave is read from the second child of the invitees layout, not the first.
        assertEquals("Dave Dunn", ((TextView) invitees.getChildAt(1).findViewById(R.id.tv_member_name)).getText().toString());
    }
}
