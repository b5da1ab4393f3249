/*
 * Checks the invitations screen and the invitation-count broadcast. It creates one confirmed and
 * one unconfirmed relation, and a local broadcast receiver records the count sent when the
 * contacts tab opens. The screen opened from the tab's view link lists each relation in its own
 * section. openInvitations builds that screen from the intent the link starts, since Robolectric
 * only records the intent.
 */
package com.belrazo.mepsdk.contacts;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InvitationFragmentTest {

    @Test
    public void listsPendingAndUnsentInvitationsAndBroadcastsTheCount() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        ContactsFragmentTest.invite("carol@client.test", true);
        // The confirmed relation shows under pending, and the unconfirmed one under invitations
        // still to send.
        ContactsFragmentTest.invite("dan@client.test", false);
        // The value starts at -1, the same default getIntExtra returns when total is missing. A
        // missing broadcast and a missing extra therefore both fail the check.
        final int[] count = {-1};
        // The receiver is registered before the tab opens, so a broadcast sent while the tab loads
        // is caught. The one-element array lets the inner class write the value.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0] = intent.getIntExtra("total", -1);
            }
        }, new IntentFilter("com.belrazo.ACTION_UPDATE_INVITATION_COUNT"));
        Activity main = ContactsFragmentTest.openContactsTab();
        // Only the unconfirmed relation is counted, which gives 1.
        assertEquals(1, count[0]);

        MXStackActivity invitations = openInvitations(main);
        assertEquals(Collections.singletonList("Carol Chen"), Screens.titles(invitations.findViewById(R.id.recyclerView_pending)));
        // The name comes from invite: the fixed first name Pat plus the email's local part.
        assertEquals(Collections.singletonList("Pat dan"), Screens.titles(invitations.findViewById(R.id.recyclerView_init)));
    }

    /** The invitations screen, opened from the contacts tab's "view" link. */
    public static MXStackActivity openInvitations(Activity main) {
        main.findViewById(R.id.tv_view).performClick();
        Intent screen = shadowOf(main).getNextStartedActivity();
        // The screen is created from the recorded intent and idled, so its lists are filled before
        // they are read.
        MXStackActivity invitations = Robolectric.buildActivity(MXStackActivity.class, screen).setup().get();
        idle();
        return invitations;
    }
}
