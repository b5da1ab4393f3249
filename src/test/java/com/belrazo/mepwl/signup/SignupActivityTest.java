/*
 * Walks sign-up by a member's QR code through SignupActivity against the local server: email and
 * terms, the mailed verification code, password, then name, ending in the main window. setUp
 * resets the server and has Alice create the QR token both tests use. The helpers read the
 * activity field and idle the server after each input. step reports which page of the view flipper
 * is shown.
 */
package com.belrazo.mepwl.signup;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.server.Server;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Sign-up with a member's QR code, from the landing screen's scan to the main window. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    /**
     * The new account's email, to which the server mails its verification code.
     */
    private static final String EMAIL = "hank@client.test";
    private SignupActivity activity;
    private String qrToken;

    @Before
    public void setUp() {
        LocalServer.reset();
        Sdk alice = Sdk.signIn(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        // Alice asks the server directly for a QR token; the scan result and the qr_token extra
        // both carry it.
        qrToken = Server.get().dispatch(alice, new Request("CREATE_QR_TOKEN")).getContent().getString("qr_token");
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
        idle();
    }

    /** Types the code into the code view, whose last digit sends it. */
    private void enterCode(String code) {
        ((EditText) ((android.view.ViewGroup) view(R.id.verify_email_code)).getChildAt(0)).setText(code);
        idle();
    }

    private void clickDialog(String tag, int button) {
        CommonDialogFragment dialog = (CommonDialogFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_signup).getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Index of the shown sign-up page, which the asserts below read as 0 email, 1 code and 2
     * password.
     */
    private int step() {
        return ((ViewFlipper) view(R.id.signup_viewflipper)).getDisplayedChild();
    }

    private void waitFor(long millis) {
        // Moves the device clock forward, then runs main-looper tasks due within that span, so
        // delayed page changes happen.
        SystemClock.sleep(millis);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void scannedQrCodeSignsUpWithAVerifiedEmailAndOpensTheMainWindow() {
        OnBoardingActivity landing = (OnBoardingActivity) AppStart.launch();
        // The device's scanner app.
        ComponentName scanner = new ComponentName("com.scanner", "com.scanner.ScanActivity");
        // A fake scanner activity that answers the zxing SCAN action, so the QR button finds an
        // app to start for a result.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter scans = new IntentFilter("com.google.zxing.client.android.SCAN");
        scans.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, scans);
        landing.findViewById(R.id.btn_qr_signup).performClick();
        Intent scan = shadowOf(landing).getNextStartedActivityForResult().intent;
        // Returns the scan as a scanner would: a createrelation payload with Alice's token under
        // SCAN_RESULT.
        shadowOf(landing).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT",
                "{\"type\":\"createrelation\", \"token\":\"" + qrToken + "\"}"));
        // The landing screen reacts by starting SignupActivity, built here from that intent.
        activity = Robolectric.buildActivity(SignupActivity.class, shadowOf(landing).getNextStartedActivity()).setup().get();
        idle();

        type(R.id.et_email, EMAIL);
        click(R.id.btn_email_continue);
        // Continuing shows the terms dialog, and accepting it moves to the code page.
        clickDialog("terms_of_service", AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, step());

        enterCode("000000");
        // A wrong code is refused on the page.
        assertEquals(activity.getString(R.string.Invalid_Code), ((TextView) view(R.id.verify_code_result)).getText().toString());
        waitFor(1500);
        // The code was sent less than 30 s ago, so it cannot be sent again yet.
        assertFalse(view(R.id.resend_code_button).isEnabled());
        // 11 × 60 × 1000 = 660000 ms, eleven minutes on the server's clock, after which the mailed
        // code is refused as expired.
        Server.get().advanceClock(11 * 60 * 1000L);
        enterCode(Server.get().mailedCode(EMAIL));
        clickDialog("code_expired", AlertDialog.BUTTON_POSITIVE);
        // After the expiry dialog is confirmed, the code now mailed is accepted.
        enterCode(Server.get().mailedCode(EMAIL));
        assertEquals(activity.getString(R.string.Completed), ((TextView) view(R.id.verify_code_result)).getText().toString());
        waitFor(1500);
        // The page moves on only after the delay that waitFor covers.
        assertEquals(2, step());

        type(R.id.et_password, "hank2024");
        // hank2024 breaks the password rule, so continue stays disabled.
        assertFalse(view(R.id.password_continue).isEnabled());
        type(R.id.et_password, "Hank#2024");
        click(R.id.password_continue);
        type(R.id.et_first_name, "Hank");
        type(R.id.et_last_name, "Hill");
        click(R.id.start_collaborating);

        // Finishing the profile signs the new user in, opens the main window and closes sign-up.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String me = BoardRequestClient.getSdk().getUserId();
        // The stored email is the one just verified.
        assertEquals(EMAIL, Server.get().store().read(me, "", "email", me));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmailInUseIsRefusedOnTheEmailStep() {
        // Started directly with the qr_token extra, skipping the scan.
        activity = Robolectric.buildActivity(SignupActivity.class,
                new Intent().putExtra("qr_token", qrToken)).setup().get();
        idle();
        type(R.id.et_email, LocalServer.BOB);
        click(R.id.btn_email_continue);
        assertEquals(0, step());
        assertEquals(activity.getString(R.string.Email_is_already_in_use), ((EditText) view(R.id.et_email)).getError().toString());
        // The email stays on page 0 with an in-use error, and continue is disabled.
        assertFalse(view(R.id.btn_email_continue).isEnabled());
    }
}
