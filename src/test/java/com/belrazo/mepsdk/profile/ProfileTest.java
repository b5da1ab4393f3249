/*
 * Tests the profile features against LocalServer, with Alice logged in or Carol in two tests. It
 * covers the settings tab of the main window, a contact's profile and the conversations shared
 * with them, editing one's own profile and picture, the invitation message editor, the QR code
 * screen, and the change-password flow. Robolectric only records the intents the app starts.
 * start() turns a recorded intent into a running activity, and clickAndGetNext taps a view and
 * returns the intent it produced; both idle LocalServer so responses arrive before assertions.
 * findText and firstEditText search view trees depth first, to reach views looked up by their
 * content rather than their id.
 */
package com.belrazo.mepsdk.profile;

import static com.belrazo.testing.LocalServer.ALICE;
import static com.belrazo.testing.LocalServer.ALICE_PASSWORD;
import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.OutOfOfficeStatusImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.UserTag;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.binder.ui.util.BitmapUtil;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.server.Server;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's paths statically; each test has its own cache folder.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        // The map is a private static field, so reflection with setAccessible is the only way to
        // clear it between tests.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // Logs in after the cache is cleared; tests that need Carol log in again over this.
        LocalServer.login(ALICE, ALICE_PASSWORD);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit:
            // getComponent() is null for an implicit one.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume before idle lets its
            // first requests complete.
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so callers need no throws clause and a bad intent fails
            // the test.
            throw new AssertionError(e);
        }
    }

    /** The app started from its launcher, on this tab of the main window. */
    private static Activity mainWindowOn(int tab) {
        Activity main = AppStart.launch();
        ((ViewPager) main.findViewById(R.id.landing_pager)).setCurrentItem(tab, false);
        // Idles after switching pages without animation, so the chosen page has loaded.
        idle();
        return main;
    }

    private static Activity settingsTab() {
        // Page 3 of the landing pager is the settings tab.
        return mainWindowOn(3);
    }

    /** Taps the view and returns the screen it asked for. */
    private static Intent clickAndGetNext(Activity from, int id) {
        from.findViewById(id).performClick();
        idle();
        // Null if the tap started nothing.
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string. A view
     * is checked before its children, and the result is null if nothing matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsTabShowsMeAndOpensMyScreens() {
        // A status of my own, and an out-of-office period from next week.
        long week = 7 * 86400000L, now = System.currentTimeMillis();
        // Set through Alice's session, the same one the tab reads.
        OutOfOfficeStatusImpl presence = new OutOfOfficeStatusImpl(BoardRequestClient.getSdk());
        presence.setStatus(200, "Commuting", "", null);
        // Out of office from one week ahead to two weeks ahead, so the status text still shows for
        // now.
        presence.setOutOfOffice(now + week, now + 2 * week, -1, "Back in two weeks", null);
        // Idles so both updates are stored before the tab is built.
        idle();
        Activity tab = settingsTab();
        assertEquals("Alice Adler", text(tab, R.id.profile_name));
        assertEquals("Advisor", text(tab, R.id.profile_title));
        assertEquals("Commuting", text(tab, R.id.profile_presence_status_text));
        // Once the period has started.
        Server.get().advanceClock(week + 60000);
        assertEquals("Out of Office", text(settingsTab(), R.id.profile_presence_status_text));

        // Each row opens its own screen. The invitation row opens a fragment host whose fragment
        // class is in "mx_fragment_class".
        assertEquals(ProfileDetailsActivity.class.getName(), clickAndGetNext(tab, R.id.profile_abstract_group).getComponent().getClassName());
        assertEquals(EditPresenceActivity.class.getName(), clickAndGetNext(tab, R.id.profile_presence_status_group).getComponent().getClassName());
        assertEquals(EditInvitationMessageFragment.class.getName(),
                clickAndGetNext(tab, R.id.profile_invitation_msg_group).getStringExtra("mx_fragment_class"));
        tab.findViewById(R.id.profile_change_password).performClick();
        // Change password is started for a result, so it is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        ShadowActivity.IntentForResult password = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(ChangePasswordActivity.class.getName(), password.intent.getComponent().getClassName());

        // Feeding RESULT_OK back makes the tab show the success string, which is found by its text
        // anywhere in the decor view.
        shadowOf(tab).receiveResult(password.intent, Activity.RESULT_OK, null);
        idle();
        assertNotNull(findText(tab.getWindow().getDecorView(), tab.getString(R.string.Password_successfully_changed)));
    }

    /** Types into the search of the shared conversations; the filter answers from its own thread. */
    private static int search(ProfileDetailsActivity profile, RecyclerView list, String query) {
        // The fragment found by this tag implements OnQueryTextListener, so the query is passed to
        // it directly rather than through a SearchView.
        SearchView.OnQueryTextListener screen = (SearchView.OnQueryTextListener)
                profile.getSupportFragmentManager().findFragmentByTag(ProfileDetailsActivity.getPresenceFragmentTag());
        // The count before the query, so a change can be detected.
        int before = list.getAdapter().getItemCount();
        screen.onQueryTextChange(query);
        // Polls up to 100 times, 10 ms apart (about one second), until the count changes, idling
        // each round so results posted back to the main thread apply. If filtering leaves the
        // count as it was, all rounds run and that count is returned.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == before; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt while waiting fails the test.
                throw new AssertionError(e);
            }
            idle();
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void userProfileShowsTheUserAndTheConversationsWeShare() {
        // Bob, on his own device, is out of office until tomorrow.
        long now = System.currentTimeMillis();
        // Set on Bob's own session: the period began a minute ago and ends in a day, so he is out
        // of office now.
        new OutOfOfficeStatusImpl(Sdk.signIn(LocalServer.BOB, LocalServer.BOB_PASSWORD))
                .setOutOfOffice(now - 60000, now + 86400000L, -1, "Back on Monday", null);
        idle();
        Activity contacts = mainWindowOn(1);
        Screens.row((RecyclerView) contacts.findViewById(R.id.contact_recycleview), "Bob Baker").performClick();
        // start() turns the recorded intent into a live ProfileDetailsActivity for Bob.
        ProfileDetailsActivity profile = start(shadowOf(contacts).getNextStartedActivity());

        assertEquals("Bob Baker", text(profile, R.id.profile_detail_name));
        assertEquals("Analyst", text(profile, R.id.profile_detail_title));
        assertEquals("Acme Advisors", text(profile, R.id.profile_detail_company));
        assertEquals("Out of Office", text(profile, R.id.profile_detail_presence_status));
        assertEquals("Back on Monday", text(profile, R.id.profile_detail_presence_msg));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_detail_presence_ooo_time).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_detail_misc_call).getVisibility());
        // The phone number sits inside the misc phone group and is found there by its text.
        assertNotNull(findText(profile.findViewById(R.id.profile_detail_misc_phone), "+1 555 0101"));
        // Project Kickoff; the Laptop Purchase approval flow is not a conversation.
        assertEquals("1", text(profile, R.id.tv_sc_item_count));

        profile.findViewById(R.id.profile_detail_misc_chat).performClick();
        idle();
        // The chat intent is recorded on the application rather than on the profile, so it is read
        // from the application's shadow.
        assertEquals(OpenChat.ChatActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The device's mail app.
        ResolveInfo mailApp = new ResolveInfo();
        // Registers a handler for the exact mailto intent, so the package manager can resolve an
        // activity for the email row.
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "test.mail";
        mailApp.activityInfo.name = "test.mail.Compose";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:bob@acme.test")), mailApp);
        // The started intent's data is the contact's mailto URI.
        assertEquals("mailto:bob@acme.test", clickAndGetNext(profile, R.id.profile_detail_misc_email).getDataString());

        // Opens the shared conversations list in the same activity; idle loads its rows.
        profile.findViewById(R.id.layout_shared_conversations).performClick();
        idle();
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        // Project Kickoff and the one-to-one chat that Chat opened.
        assertEquals(2, list.getAdapter().getItemCount());
        // "laptop" matches no shared conversation, and "kick" leaves only Project Kickoff.
        assertEquals(0, search(profile, list, "laptop"));
        assertEquals(1, search(profile, list, "kick"));
        // A RecyclerView creates no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // The first row left after the "kick" filter opens the chat screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(OpenChat.ChatActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editMyProfileSavesTheFieldsAndThePickedPicture() {
        // The settings tab's profile row opens Alice's own details.
        ProfileDetailsActivity mine = start(clickAndGetNext(settingsTab(), R.id.profile_abstract_group));
        // The edit button switches the screen into its edit form.
        mine.findViewById(R.id.profile_detail_edit).performClick();
        idle();
        ((EditText) mine.findViewById(R.id.edit_profile_first_name)).setText("Alicia");
        ((EditText) mine.findViewById(R.id.edit_profile_title)).setText("Partner");
        ((EditText) mine.findViewById(R.id.edit_profile_phone)).setText("+1 555 0199");
        ((EditText) mine.findViewById(R.id.edit_profile_phone_ext)).setText("42");

        // The avatar: pick an image from the gallery, then crop it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The avatar tap shows a PopupMenu. Its listener is invoked directly with the
        // choose-picture item.
        mine.findViewById(R.id.edit_profile_avatar).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.choose_picture));
        ShadowActivity.IntentForResult pick = shadowOf(mine).getNextStartedActivityForResult();
        // The gallery pick is started for a result with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A camera's upper-case file name.
        File picture = new File(AppConfig.getTempDir(), "FACE.PNG");
        // A 64 by 64 bitmap saved as PNG under the app's temp directory, with the upper-case name
        // described above.
        BitmapUtil.saveToFile(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), picture, Bitmap.CompressFormat.PNG);
        // Returning the file URI as the pick result makes the screen start a crop for a result.
        shadowOf(mine).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(mine).getNextStartedActivityForResult();
        // The crop result points EXTRA_OUTPUT back at the same file.
        shadowOf(mine).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture)));

        // Saves the form; idle lets the profile update reach the server.
        mine.findViewById(R.id.btn_right_custom).performClick();
        idle();
        OrgMember me = ProfileInteractorImpl.getInstance().getCurrentUser();
        assertEquals("Alicia", me.getFirstName());
        // The untouched last name keeps its old value.
        assertEquals("Adler", me.getLastName());
        assertEquals("Partner", me.getTitle());
        assertEquals("+1 555 0199", me.getPhoneNumber());
        assertEquals("42", me.getExtensionPhoneNumber());
        // A saved picture value must exist, neither null nor empty.
        assertFalse(me.getPicture() == null || me.getPicture().isEmpty());
        // Saved: the editor closed and the profile shows the new name.
        assertEquals("Alicia Adler", text(mine, R.id.profile_detail_name));
    }

    @Test
    public void aNameLeftBlankCannotBeSaved() {
        ProfileDetailsActivity mine = start(clickAndGetNext(settingsTab(), R.id.profile_abstract_group));
        mine.findViewById(R.id.profile_detail_edit).performClick();
        idle();
        ((EditText) mine.findViewById(R.id.edit_profile_last_name)).setText("  ");
        // A last name of only spaces disables save, so a blank name counts as empty.
        assertFalse(mine.findViewById(R.id.btn_right_custom).isEnabled());
    }

    @Test
    public void aClientsDetailsOpenTheClientProfile() {
        // Logs in as Carol over the Alice login from setUp.
        LocalServer.login(LocalServer.CAROL, LocalServer.CAROL_PASSWORD);
        Activity tab = settingsTab();
        // Carol's settings tab hides the presence row.
        assertEquals(View.GONE, tab.findViewById(R.id.profile_presence_status_group).getVisibility());
        ProfileDetailsActivity mine = start(clickAndGetNext(tab, R.id.profile_abstract_group));
        // Her details use the ext_profile layout, with change password shown and the QR code
        // hidden.
        assertEquals("Carol Chen", text(mine, R.id.ext_profile_name));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ext_profile_change_password).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.ext_profile_qrcode).getVisibility());
        mine.findViewById(R.id.ext_profile_edit).performClick();
        idle();
        assertEquals("Carol", text(mine, R.id.edit_profile_first_name));
        // In her edit form, the company group is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.edit_profile_company_group).getVisibility());
    }

    @Test
    public void aSingleSignOnHidesChangePasswordUntilTheClientLogsOut() {
        LocalServer.login(LocalServer.CAROL, LocalServer.CAROL_PASSWORD);
        // Sets the single sign-on flag before the screen is built, so change password is hidden
        // from the start.
        SharedPrefs.putPreference(RuntimeEnvironment.getApplication(), "tag_sso_login", true);
        ProfileDetailsActivity mine = start(clickAndGetNext(settingsTab(), R.id.profile_abstract_group));
        assertEquals(View.GONE, mine.findViewById(R.id.ext_profile_change_password).getVisibility());

        mine.findViewById(R.id.ext_profile_logout).performClick();
        // Logging out leads to onboarding, unlinks the Sdk and stores false for the flag.
        assertTrue(AppStart.next() instanceof OnBoardingActivity);
        assertFalse(BoardRequestClient.getSdk().isLinked());
        assertEquals(false, SharedPrefs.getPreference(RuntimeEnvironment.getApplication(), "tag_sso_login", true));
    }

    /**
     * Returns the value of the current user's tag named "invitation_message", or null if there is
     * no such tag.
     */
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
        // Fires the menu item by id, the way the toolbar would on a tap; a disabled item does
        // nothing.
        bar.getMenu().performIdentifierAction(R.id.editor_toolbar_save, 0);
        idle();
    }

    @Test
    public void editTheInvitationMessage() {
        MXStackActivity editor = start(clickAndGetNext(settingsTab(), R.id.profile_invitation_msg_group));
        EditText message = editor.findViewById(R.id.edit_invitation_msg_content);
        // Before any save, the editor starts empty.
        assertEquals("", message.getText().toString());
        message.setText("Welcome to Acme, glad to work with you.");
        save(editor);
        // A changed text saves, closes the editor and is stored in the user's tags.
        assertTrue(editor.isFinishing());
        assertEquals("Welcome to Acme, glad to work with you.", invitationTag());

        // Opened again: the saved text, and save stays off until it changes.
        MXStackActivity again = start(clickAndGetNext(settingsTab(), R.id.profile_invitation_msg_group));
        assertEquals("Welcome to Acme, glad to work with you.", text(again, R.id.edit_invitation_msg_content));
        // With the text unchanged, save stays off and the editor stays open.
        save(again);
        assertFalse(again.isFinishing());
    }

    /** The settings tab's QR code row, tapped. */
    private static MyQRCodeActivity myQrCode() {
        Activity tab = settingsTab();
        // FeatureFlags shows the row in white-label builds only, and this build is not one.
        assertEquals(View.GONE, tab.findViewById(R.id.profile_qrcode).getVisibility());
        return start(clickAndGetNext(tab, R.id.profile_qrcode));
    }

    @Test
    public void myQrCodeMakesATokenOnceAndSharesIt() {
        String none = ProfileInteractorImpl.getInstance().getCurrentUser().getQrToken();
        // Before the screen is opened there is no QR token.
        assertTrue(none == null || none.isEmpty());
        MyQRCodeActivity qr = myQrCode();
        String token = ProfileInteractorImpl.getInstance().getCurrentUser().getQrToken();
        // Opening the screen creates a token.
        assertFalse(token == null || token.isEmpty());
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        // The code bitmap is 600 pixels wide and black at (118, 118).
        assertEquals(600, code.getWidth());
        assertEquals(Color.BLACK, code.getPixel(118, 118));

        shadowOf(qr).clickMenuItem(R.id.menu_item_share);
        // Sharing starts a chooser; the share intent itself is in EXTRA_INTENT.
        Intent share = shadowOf(qr).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The image is shared through a content URI rather than a file URI.
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        myQrCode();
        // Opening the screen a second time reuses the token instead of making a new one.
        assertEquals(token, ProfileInteractorImpl.getInstance().getCurrentUser().getQrToken());
    }

    /** The change password screen, as the settings tab opens it, past its verify step. */
    private static ChangePasswordActivity verify(String current) {
        settingsTab().findViewById(R.id.profile_change_password).performClick();
        // The screen's intent is recorded on the application, so start() runs it from there.
        ChangePasswordActivity screen = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.verifyPasswordEditText)).setText(current);
        // Submits the current password to pass the verify step; the wrong-password test also gets
        // past it.
        screen.findViewById(R.id.verifyPasswordButton).performClick();
        idle();
        return screen;
    }

    private static void typeNewPassword(ChangePasswordActivity screen, String password) {
        // The new password is typed into the first EditText found inside password_view.
        firstEditText(screen.findViewById(R.id.password_view)).setText(password);
        idle();
    }

    /**
     * Depth-first search for the first EditText, returning null if there is none.
     */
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
        // "short" breaks the password rules, so the change button stays disabled.
        assertFalse(change.isEnabled());
        typeNewPassword(screen, "Wonder#2025x");
        // A longer password with mixed characters meets the rules and enables the button.
        assertTrue(change.isEnabled());
        change.performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // Signing in with the new password now succeeds.
        assertTrue(Sdk.signIn(ALICE, "Wonder#2025x") != null);
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        // A wrong current password is not refused at the verify step; it is reported only when the
        // change is sent.
        ChangePasswordActivity screen = verify("Guess#2024");
        typeNewPassword(screen, "Wonder#2025x");
        screen.findViewById(R.id.changePasswordButton).performClick();
        idle();
        assertFalse(screen.isFinishing());
        // The refusal shows a dialog with the not-match message, and the screen stays open.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(screen.getString(R.string.Failed_Password_Not_Match),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is dismissed, the old password still signs in.
        assertTrue(Sdk.signIn(ALICE, ALICE_PASSWORD) != null);
    }
}
