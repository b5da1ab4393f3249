/*
 * Opens the app's links the way a browser does and checks where each ends. A login token signs in
 * and registers the device token, and an invitation token leads to password creation or to an
 * error message. A linked user goes straight to the main window. The open helper resolves the link
 * through the manifest, runs AsyncTasks inline and walks the started screens to the last one.
 */
package com.belrazo.mepwl.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.server.Server;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.onboarding.password.CreatePasswordFragment;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's links, opened from a browser or a mail. */
@RunWith(RobolectricTestRunner.class)
public class MoxoSchemeActivityTest {

    @Test
    public void aLoginLinkWithATokenLogsInAndOpensTheMainWindow() {
        // No user is linked, so the token alone has to sign Alice in.
        LocalServer.reset();
        assertTrue(open("moxo://?action=login&token=token-alice") instanceof MainActivity);
        assertEquals("u-alice", BoardRequestClient.getSdk().getUserId());
        // Exactly one device token is stored for Alice, and it is the one Firebase reports for
        // this device.
        assertEquals(Collections.singletonList(FirebaseInstanceId.getInstance().getToken()), Server.get().deviceTokens("u-alice"));
    }

    @Test
    public void anInvitationLinkSignsTheInviteeUp() {
        LocalServer.reset();
        // An https link on the test host has to resolve to an app screen as well, or open fails on
        // its null check.
        Activity onboarding = open("https://meet.belrazo.test/?action=register&token=invite-ivy");
        assertTrue(((OnBoardingActivity) onboarding).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof CreatePasswordFragment);
        ((EditText) onboarding.findViewById(R.id.et_password)).setText("Ivy#20241");
        onboarding.findViewById(R.id.btn_create).performClick();
        LocalServer.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.idle();
        assertEquals("u-ivy", BoardRequestClient.getSdk().getUserId());
    }

    @Test
    public void anUnknownInvitationOpensOnboardingAndSaysSomethingWentWrong() {
        LocalServer.reset();
        // The server knows no such invitation, yet onboarding still opens and shows a message.
        Activity onboarding = open("https://meet.belrazo.test/?action=register&token=no-such-invite");
        assertTrue(onboarding instanceof OnBoardingActivity);
        // The message waits for the screen to have the focus, as it does once it is in front.
        onboarding.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        // Runs the main-looper tasks due within one second, after which the dialog must be
        // showing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Something_went_wrong_Please_try_again),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anInvitationLinkOpensTheMainWindowWhenAUserIsLinked() {
        AppStart.startLinked(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        assertTrue(open("moxo://?action=register&token=invite-ivy") instanceof MainActivity);
    }

    /** Opens the link the way a browser does, through the manifest; returns the screen it ends on. */
    private static Activity open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertNotNull(link, handler);
        // AsyncTasks run on the calling thread, so link handling finishes while the screens are
        // stepped through.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The class name is the resolved handler, and NEW_TASK is needed because an Application
        // context, not an activity, starts it.
        app.startActivity(view.setClassName(app, handler.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Activity last = null;
        // AppStart.next returns each started screen in turn; the last non-null one is where the
        // link ended, or null if none started.
        for (Activity next = AppStart.next(); next != null; next = AppStart.next()) {
            last = next;
        }
        return last;
    }
}
