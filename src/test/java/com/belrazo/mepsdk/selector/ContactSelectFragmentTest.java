/*
 * One Robolectric test of the contact picker opened from a chat's settings as Alice. It
 * long-presses a chat, takes the menu's last item to reach settings, then opens add-members. It
 * checks that Bob, already a member, stays checked when clicked. It then checks that Dave, picked
 * and removed again from the added-members strip, leaves the picker's selection empty and his row
 * unchecked.
 */
package com.belrazo.mepsdk.selector;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belrazo.mepsdk.R;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactSelectFragmentTest {

    @Test
    public void picksContactsToAddToAChatWithItsMembersLocked() {
        // The chat list: a chat's menu (long press), Settings, then add members.
        Activity main = AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        RecyclerView chats = main.findViewById(R.id.timeline_binder_list);
        Screens.row(chats, R.id.timeline_chat_name, "Project Kickoff").performLongClick();
        idle();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the menu's last position with a null view. Only the position matters to the
        // click.
        menu.performItemClick(null, menu.getCount() - 1, 0);
        FragmentActivity settings = (FragmentActivity) AppStart.next();
        settings.findViewById(R.id.conversation_settings_add_members).performClick();
        idle();
        RecyclerView list = settings.findViewById(R.id.contact_recycleview);

        // Bob, a member, shows picked and stays so; Dave is picked and dropped from the strip
        // (adding the picks to the chat is the conversation settings' test).
        View bobRow = Screens.row(list, "Bob Baker");
        assertTrue(((CheckBox) bobRow.findViewById(R.id.checkbox)).isChecked());
        // Clicking a member's row does not uncheck it.
        bobRow.performClick();
        assertTrue(((CheckBox) Screens.row(list, "Bob Baker").findViewById(R.id.checkbox)).isChecked());
        Screens.row(list, "Dave Dunn").performClick();
        // The picker sits in a child fragment manager, nested inside the settings fragment that
        // also uses R.id.layout_fragment.
        ContactListController picker = (ContactListController) settings.getSupportFragmentManager()
                .findFragmentById(R.id.layout_fragment).getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        // The selection holds only new picks: Bob is not in it, so Dave comes first.
        assertEquals("u-dave", picker.getSelectedContacts().get(0).getUserId());
        // The strip's RecyclerView is the first child of rv_added_members, not that view itself.
        RecyclerView strip = (RecyclerView) ((ViewGroup) settings.findViewById(R.id.rv_added_members)).getChildAt(0);
        Screens.row(strip, R.id.tv_name, "Dave Dunn").findViewById(R.id.btn_remove).performClick();
        assertTrue(picker.getSelectedContacts().isEmpty());
        assertFalse(((CheckBox) Screens.row(list, "Dave Dunn").findViewById(R.id.checkbox)).isChecked());
    }
}
