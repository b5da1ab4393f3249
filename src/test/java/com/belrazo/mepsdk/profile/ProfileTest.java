package com.belrazo.mepsdk.profile;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.UserTag;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.isdk.Sdk;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's paths statically; each test has its own cache folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        FeatureToggles.getInstance().init(RuntimeEnvironment.getApplication());
        LocalServer.login(ALICE, ALICE_PASSWORD);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The invitation message editor, opened as the settings tab's row opens it. */
    private static MXStackActivity invitationEditor() {
        MXStackActivity tab = Robolectric.buildActivity(MXStackActivity.class).setup().get();
        Navigator.showFragment(tab, EditInvitationMessageFragment.class, null);
        return start(shadowOf(tab).getNextStartedActivity());
    }

    private static String invitationTag() {
        for (UserTag tag : ProfileInteractorImpl.getInstance().getTags()) {
            if ("invitation_message".equals(tag.getName())) {
                return tag.getValue();
            }
        }
        return null;
    }

    /** Taps the toolbar's save item, which does nothing while it is disabled. */
    private static void save(MXStackActivity editor) {
        Toolbar bar = editor.findViewById(R.id.edit_invitation_msg_toolbar);
        bar.getMenu().performIdentifierAction(R.id.editor_toolbar_save, 0);
        idle();
    }

    @Test
    public void editTheInvitationMessage() {
        MXStackActivity editor = invitationEditor();
        EditText message = editor.findViewById(R.id.edit_invitation_msg_content);
        assertEquals("", message.getText().toString());
        message.setText("Welcome to Acme, glad to work with you.");
        save(editor);
        assertTrue(editor.isFinishing());
        assertEquals("Welcome to Acme, glad to work with you.", invitationTag());

        // Opened again: the saved text, and save stays off until it changes.
        MXStackActivity again = invitationEditor();
        assertEquals("Welcome to Acme, glad to work with you.",
                ((TextView) again.findViewById(R.id.edit_invitation_msg_content)).getText().toString());
        save(again);
        assertFalse(again.isFinishing());
    }

    @Test
    public void myQrCodeMakesATokenOnceAndSharesIt() {
        String none = ProfileInteractorImpl.getInstance().getCurrentUser().getQrToken();
        assertTrue(none == null || none.isEmpty());
        MyQRCodeActivity qr = start(MyQRCodeActivity.createIntent(RuntimeEnvironment.getApplication()));
        String token = ProfileInteractorImpl.getInstance().getCurrentUser().getQrToken();
        assertFalse(token == null || token.isEmpty());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        assertEquals(600, code.getWidth());
        assertEquals(Color.BLACK, code.getPixel(118, 118));

        shadowOf(qr).clickMenuItem(R.id.menu_item_share);
        Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        start(MyQRCodeActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertEquals(token, ProfileInteractorImpl.getInstance().getCurrentUser().getQrToken());
    }

    private static ChangePasswordActivity verify(String current) {
        ChangePasswordActivity screen = start(new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class));
        ((EditText) screen.findViewById(R.id.verifyPasswordEditText)).setText(current);
        screen.findViewById(R.id.verifyPasswordButton).performClick();
        idle();
        return screen;
    }

    private static void typeNewPassword(ChangePasswordActivity screen, String password) {
        firstEditText(screen.findViewById(R.id.password_view)).setText(password);
        idle();
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void changePasswordVerifiesTheOldOneAndSetsANewOneByTheRules() {
        ChangePasswordActivity screen = verify(ALICE_PASSWORD);
        View change = screen.findViewById(R.id.changePasswordButton);
        typeNewPassword(screen, "short");
        assertFalse(change.isEnabled());
        typeNewPassword(screen, "Wonder#2025x");
        assertTrue(change.isEnabled());
        change.performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertTrue(Sdk.signIn(ALICE, "Wonder#2025x") != null);
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        ChangePasswordActivity screen = verify("Guess#2024");
        typeNewPassword(screen, "Wonder#2025x");
        screen.findViewById(R.id.changePasswordButton).performClick();
        idle();
        assertFalse(screen.isFinishing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(alert.isShowing());
        assertEquals(screen.getString(R.string.Failed_Password_Not_Match),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Sdk.signIn(ALICE, ALICE_PASSWORD) != null);
    }
}
