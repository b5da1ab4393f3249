package com.belrazo.mepsdk.invitation;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {

    @Test
    public void choosesInviteesForAMeetAndReturnsThem() {
        Screens.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        BelrazoCore.getInstance().getContactManager();
        idle();
        // As the schedule-meet screen opens it, Bob invited already: he is shown picked, locked.
        ContactInfo<Contact> bob = ContactInfo.from(new Contact("u-bob", ""));
        Intent intent = InviteActivity.createIntent(RuntimeEnvironment.getApplication(), Collections.<ContactInfo>singletonList(bob));
        InviteActivity chooser = Robolectric.buildActivity(InviteActivity.class, intent).setup().get();
        idle();
        RecyclerView list = chooser.findViewById(R.id.contact_recycleview);
        assertTrue(((CheckBox) Screens.row(list, "Bob Baker").findViewById(R.id.checkbox)).isChecked());
        Screens.row(list, "Bob Baker").performClick();
        Screens.row(list, "Dave Dunn").performClick();

        shadowOf(chooser).clickMenuItem(R.id.menu_done);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ArrayList<ContactInfo> picked = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("contacts");
        assertEquals(1, picked.size());
        assertEquals("Dave Dunn", picked.get(0).getName());
    }
}
