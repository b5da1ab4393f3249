package com.belrazo.mepsdk.contacts;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.RelationHolder;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.provision.InviteExternalActivity;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InvitationFragmentTest {

    @Test
    public void listsPendingAndUnsentInvitationsAndBroadcastsTheCount() {
        Screens.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        ContactsFragmentTest.invite("carol@client.test", true);
        ContactsFragmentTest.invite("dan@client.test", false);
        BelrazoCore.getInstance().getContactManager();
        idle();
        final int[] count = {-1};
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count[0] = intent.getIntExtra("total", -1);
            }
        }, new IntentFilter("com.belrazo.ACTION_UPDATE_INVITATION_COUNT"));
        ContactsFragment tab = new ContactsFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        idle();
        assertEquals(1, count[0]);

        main.findViewById(R.id.tv_view).performClick();
        Intent screen = shadowOf(main).getNextStartedActivity();
        MXStackActivity invitations = Robolectric.buildActivity(MXStackActivity.class, screen).setup().get();
        idle();
        RecyclerView pending = invitations.findViewById(R.id.recyclerView_pending);
        RecyclerView unsent = invitations.findViewById(R.id.recyclerView_init);
        assertEquals(Collections.singletonList("Carol Chen"), Screens.titles(pending));
        assertEquals(Arrays.asList("Pat dan"), Screens.titles(unsent));

        Screens.row(unsent, "Pat dan").findViewById(R.id.btn_action).performClick();
        Intent invite = shadowOf(invitations).getNextStartedActivity();
        assertEquals(InviteExternalActivity.class.getName(), invite.getComponent().getClassName());
        RelationHolder relation = Parcels.unwrap(invite.getParcelableExtra("relation"));
        assertEquals("dan@client.test", relation.getRelation().getEmail());
    }
}
