package com.belrazo.mepwl.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A moxo:// link opened on the device. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void aLoginLinkLogsTheUserOutAndOpensOnboardingOnIt() {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("moxo://?action=login"));
        // Resolving through the package manager checks the manifest filter, not just the activity
        // class.
        assertEquals(MoxoSchemeActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Robolectric.buildActivity(MoxoSchemeActivity.class, link).setup();
        // Runs the pending logout against the local server before isLinked is checked.
        LocalServer.idle();
        assertFalse(BoardRequestClient.getSdk().isLinked());
        boolean opened = false;
        // Drains every started activity, since others may start before onboarding; one match
        // carrying the login action in its data is enough.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            opened |= OnBoardingActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getData() != null && "login".equals(next.getData().getQueryParameter("action"));
        }
        assertTrue("onboarding opened on the link", opened);
    }
}
