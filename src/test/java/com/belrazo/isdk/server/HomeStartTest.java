package com.belrazo.isdk.server;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.belrazo.mepsdk.binderlist.DashboardFragment;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In the server's package, to turn an org setting on as an org admin would. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void anOrgWithHomeOnStartsOnTheDashboard() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        Server.get().store().props("org-acme").put("enable_home", true);

        FragmentActivity home = (FragmentActivity) AppStart.launch();
        assertTrue(home instanceof DashboardActivity);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(DashboardFragment.TAG));
    }
}
