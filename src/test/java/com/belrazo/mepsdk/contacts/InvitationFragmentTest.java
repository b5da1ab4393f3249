package com.belrazo.mepsdk.contacts;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.RelationHolder;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.provision.InviteExternalActivity;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Rows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class InvitationFragmentTest {

    @Test
    public void listsPendingAndUnsentInvitationsAndBroadcastsTheCount() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        ContactsFragmentTest.invite("carol@client.test", true);
        ContactsFragmentTest.invite("dan@client.test", false);
        final int[] count = {-1};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0] = intent.getIntExtra("total", -1);
            }
        }, new IntentFilter("com.belrazo.ACTION_UPDATE_INVITATION_COUNT"));
        Activity main = ContactsFragmentTest.openContactsTab();
        assertEquals(1, count[0]);

        main.findViewById(R.id.tv_view).performClick();
        Intent screen = shadowOf(main).getNextStartedActivity();
        MXStackActivity invitations = Robolectric.buildActivity(MXStackActivity.class, screen).setup().get();
        idle();
        RecyclerView pending = invitations.findViewById(R.id.recyclerView_pending);
        RecyclerView unsent = invitations.findViewById(R.id.recyclerView_init);
        assertEquals(Collections.singletonList("Carol Chen"), Rows.titles(pending));
        assertEquals(Collections.singletonList("Pat dan"), Rows.titles(unsent));

        // Sent from its row: the form shows Dan's relation and confirms it as it stands.
        Rows.row(unsent, "Pat dan").findViewById(R.id.btn_action).performClick();
        Intent invite = shadowOf(invitations).getNextStartedActivity();
        RelationHolder relation = Parcels.unwrap(invite.getParcelableExtra("relation"));
        assertEquals("dan@client.test", relation.getRelation().getEmail());
        InviteExternalActivity form = Robolectric.buildActivity(InviteExternalActivity.class, invite).setup().get();
        idle();
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_invite, 0);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(form.isFinishing());
        assertEquals(new HashSet<>(Arrays.asList("Carol Chen", "Pat dan")), new HashSet<>(Rows.titles(pending)));
        assertTrue(Rows.titles(unsent).isEmpty());
    }
}
