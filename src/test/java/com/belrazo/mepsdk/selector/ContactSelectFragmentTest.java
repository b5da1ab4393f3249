package com.belrazo.mepsdk.selector;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.InvitedMember;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectFragmentTest {

    @Test
    public void picksContactsForAnAddMemberScreenWithItsMembersLocked() {
        Screens.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        BelrazoCore.getInstance().getContactManager();
        idle();
        // As the add-member screen hosts it: check boxes (1), all contacts (1), the members in.
        InvitedMember bob = new InvitedMember();
        bob.setId("u-bob");
        Bundle args = new Bundle();
        args.putParcelable("extra_invited_members", Parcels.wrap(new ArrayList<>(Collections.singletonList(bob))));
        Fragment picker = ContactSelectFragment.newInstance(args, 1, 1);
        final List<ContactInfo> heard = new ArrayList<>();
        ((ContactListController) picker).setListener((ContactListController.SelectorListener) heard::add);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        RecyclerView list = host.findViewById(R.id.contact_recycleview);

        View bobRow = Screens.row(list, "Bob Baker");
        assertTrue(((CheckBox) bobRow.findViewById(R.id.checkbox)).isChecked());
        bobRow.performClick();
        assertTrue(heard.isEmpty());

        Screens.row(list, "Dave Dunn").performClick();
        assertEquals("u-dave", heard.get(0).getUserId());
        assertTrue(heard.get(0).isSelected());
        ContactListController controller = (ContactListController) picker;
        assertEquals("u-dave", controller.getSelectedContacts().get(0).getUserId());

        // The host drops the pick again (its strip of picked people).
        controller.deselectContact(heard.get(0));
        assertTrue(controller.getSelectedContacts().isEmpty());
        assertFalse(((CheckBox) Screens.row(list, "Dave Dunn").findViewById(R.id.checkbox)).isChecked());
    }
}
