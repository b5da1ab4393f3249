/*
 * Launches the app through AppStart with the local server either reset or logged in as Alice, and
 * checks which screen follows the splash. With no user it is onboarding, and a linked user gets
 * the main window with four tabs and no open progress dialog. Logging out from Settings leads back
 * to onboarding. One test lets the splash's async work never run and destroys the splash, then
 * expects no next activity.
 */
package com.belrazo.mepwl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's start from its launcher: where the splash leads, and the way out by logout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensOnboardingWhenNoUserIsLinked() {
        LocalServer.reset();
        assertTrue(AppStart.launch() instanceof OnBoardingActivity);
    }

    /** Back on the splash while it still waits for the connection: no screen opens after it. */
    @Test
    public void leavingTheSplashWhileItConnectsOpensNothing() {
        LocalServer.reset();
        // An executor that drops every task, so the splash's connection never completes before it
        // is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
        });
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        assertNull(AppStart.next());
    }

    @Test
    public void splashOpensTheMainWindowWithItsTabsForALinkedUser() {
        Activity main = AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        assertTrue(main instanceof MainActivity);
        assertArrayEquals(new String[]{"Conversations", "Contacts", "Meetings", "Settings"}, tabTitles(main));
        assertEquals("Conversations", main.getTitle().toString());
        // No progress of the start is left over the main window.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void logoutFromSettingsReturnsToOnboarding() {
        Activity main = AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        ViewPager pager = main.findViewById(com.belrazo.mepsdk.R.id.landing_pager);
        // Index 3 is Settings in the tab order checked above, where the logout view is. Idling
        // lets that page build.
        pager.setCurrentItem(3, false);
        LocalServer.idle();
        main.findViewById(com.belrazo.mepsdk.R.id.profile_logout).performClick();

        assertTrue(AppStart.next() instanceof OnBoardingActivity);
        // Logout also unlinks the SDK, not just the screen shown.
        assertFalse(BoardRequestClient.getSdk().isLinked());
    }

    /**
     * Reads each tab's title from its custom view. The pager must have one page per tab, so titles
     * and pages line up.
     */
    static String[] tabTitles(Activity main) {
        TabLayout tabs = main.findViewById(com.belrazo.mepsdk.R.id.landing_tabs);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tabs.getTabAt(i).getCustomView()
                    .findViewById(com.belrazo.mepsdk.R.id.tab_title)).getText().toString();
        }
        assertEquals(titles.length, ((ViewPager) main.findViewById(com.belrazo.mepsdk.R.id.landing_pager)).getAdapter().getCount());
        return titles;
    }
}
