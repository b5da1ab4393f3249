package com.belrazo.mepsdk.invitation;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Rows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Test
    public void choosesInviteesForAMeetAndReturnsThem() {
        // Alice's meet, edited from the meetings tab: the invitees' "Invite" row.
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        LocalServer.scheduleMeet(BoardRequestClient.getSdk(), "Design review", 3600000);
        Activity main = AppStart.launch();
        ((ViewPager) main.findViewById(R.id.landing_pager)).setCurrentItem(2, false);
        idle();
        Rows.row(main.findViewById(R.id.list_meet), R.id.tv_topic, "Design review").performClick();
        AppStart.next().findViewById(R.id.btn_action_1).performClick();
        Activity schedule = AppStart.next();
        schedule.findViewById(R.id.invite_member_icon).performClick();
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        InviteActivity chooser = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        idle();

        // Bob and Dave picked, Bob dropped again: Dave goes back to the form's invitees.
        RecyclerView list = chooser.findViewById(R.id.contact_recycleview);
        Rows.row(list, "Bob Baker").performClick();
        Rows.row(list, "Dave Dunn").performClick();
        assertTrue(((CheckBox) Rows.row(list, "Bob Baker").findViewById(R.id.checkbox)).isChecked());
        Rows.row(list, "Bob Baker").performClick();
        shadowOf(chooser).clickMenuItem(R.id.menu_done);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ArrayList<ContactInfo> picked = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("contacts");
        assertEquals(1, picked.size());
        assertEquals("Dave Dunn", picked.get(0).getName());
        shadowOf(schedule).receiveResult(intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        idle();
        ViewGroup invitees = schedule.findViewById(R.id.layout_members);
        assertEquals("Dave Dunn", ((TextView) invitees.getChildAt(1).findViewById(R.id.tv_member_name)).getText().toString());
    }
}
