/*
 * Drives OnBoardingActivity through its flows against the local server: landing buttons chosen by
 * the server's SSO options, email and SSO login, forgot password, the invitation email, and
 * sign-up from an invitation link to the first chat. Each test starts from a reset server with
 * AsyncTasks run inline. launch or follow sets the activity field that the view, click, text and
 * shown helpers read. click idles the local server after each tap so replies are handled before
 * the next assert.
 */
package com.belrazo.mepwl.onboarding;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.server.Server;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepsdk.profile.password.ForgotPasswordFragment;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.login.SsoLoginFragment;
import com.belrazo.mepwl.onboarding.collaborating.InternalContactsActivity;
import com.belrazo.mepwl.onboarding.collaborating.StartCollaboratingFragment;
import com.belrazo.mepwl.onboarding.invitation.EmailSentFragment;
import com.belrazo.mepwl.onboarding.password.TermsDialogFragment;
import com.belrazo.mepwl.onboarding.profile.CustomProfileFragment;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The landing screen, email and SSO login, forgot password and the invitation, from OnBoardingActivity. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingActivityTest {
    /**
     * The screen under test, set by launch or follow and read by every view helper, so one of
     * those two must run first.
     */
    private OnBoardingActivity activity;

    @Before
    public void setUp() {
        LocalServer.reset();
        // AsyncTasks run on the calling thread, so the work a click starts is done when idle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app from its launcher; with no user linked it ends on the landing screen. */
    private void launch() {
        activity = (OnBoardingActivity) AppStart.launch();
    }

    /** Opens a link to the app, as from a mail, and follows it to the screen it opens. */
    private void follow(Intent link) {
        Robolectric.buildActivity(MoxoSchemeActivity.class, link).setup();
        // The link's handler starts onboarding; the cast fails if the link leads anywhere else.
        activity = (OnBoardingActivity) AppStart.next();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Lets the server answer the tap before the caller asserts on the result.
        idle();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Fragment shown() {
        // The onboarding step currently in the single fragment container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private Intent nextStarted() {
        // Pops the next activity intent started in the app, or null when none is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void login(String email, String password) {
        ((TextView) view(R.id.login_email)).setText(email);
        ((TextView) view(R.id.login_password)).setText(password);
        // Both fields are filled first because the login button stays disabled while the password
        // is empty.
        click(R.id.login_button);
    }

    @Test
    public void landingShowsTheEmailLayoutForTheServersOneKindOfIdp() {
        launch();
        // With the default server the email login button shows and both SSO buttons stay hidden.
        assertEquals(View.VISIBLE, view(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_shared_sso_login).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_employee_sso_login).getVisibility());

        // The one IdP kind the server offers reaches the login screen as its SSO link.
        click(R.id.btn_login);
        assertEquals(View.VISIBLE, view(R.id.sso_login).getVisibility());
    }

    /** The server's identity providers: each {name, idp_id, roles...}. */
    private static void offerSso(String[]... idps) {
        // Each array is name, idp_id, then roles from index 2 on; subList(2, length) keeps only
        // the roles, so {"Acme", url, A, B} gives roles [A, B].
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (String[] idp : idps) {
            list.add(Server.map("idp_name", idp[0], "idp_id", idp[1],
                    "idp_roles", java.util.Arrays.asList(idp).subList(2, idp.length)));
        }
        // Replaces the server's anonymous READ_SSO_OPTIONS answer; the test sets it before each
        // launch it wants to change.
        Server.get().onAnonymous("READ_SSO_OPTIONS", c -> com.belrazo.isdk.protocol.Response.success(Server.map("idps", list)));
    }

    @Test
    public void landingShowsOneSsoButtonForBothKindsOnOneIdpAndTwoForTwoIdps() {
        // One IdP carrying both roles: a single shared SSO button replaces the email button.
        offerSso(new String[]{"Acme", "https://sso.acme.test/idp", "ROLE_TYPE_NORMAL", "ROLE_TYPE_LOCAL"});
        launch();
        assertEquals(View.GONE, view(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_shared_sso_login).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_employee_sso_login).getVisibility());

        // Two IdPs, one per role: the buttons split into employee and client, and the employee one
        // loads the Acme IdP.
        offerSso(new String[]{"Acme", "https://sso.acme.test/idp", "ROLE_TYPE_NORMAL"},
                new String[]{"Clients", "https://sso.clients.test/idp", "ROLE_TYPE_LOCAL"});
        launch();
        assertEquals(View.GONE, view(R.id.btn_shared_sso_login).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_client_sso_login).getVisibility());
        click(R.id.btn_employee_sso_login);
        // The SSO page is in the WebView, and its idp_id query names the provider that was chosen.
        Uri page = Uri.parse(shadowOf((WebView) view(R.id.sso_login_webview)).getLastLoadedUrl());
        assertEquals("https://sso.acme.test/idp", page.getQueryParameter("idp_id"));
    }

    @Test
    public void emailLoginShowsTheServersRefusalsThenOpensTheMainWindow() {
        launch();
        click(R.id.btn_login);
        ((TextView) view(R.id.login_email)).setText(LocalServer.ALICE);
        assertFalse("an empty password can't be sent", view(R.id.login_button).isEnabled());

        // Each row is an email, a password and the message the server's refusal must show: wrong
        // password, locked account, expired organization and inactive account.
        String[][] refusals = {
                {LocalServer.ALICE, "wrong#Pass1", activity.getString(R.string.Incorrect_Email_Or_Password)},
                {"dave@acme.test", "Dave#2024", activity.getString(R.string.The_account_has_been_locked_please_try_again_later)},
                {"frank@old.test", "Frank#2024", activity.getString(R.string.Msg_org_expired)},
                {"erin@acme.test", "Erin#2024", activity.getString(R.string.The_account_associated_with_this_email_address_is_no_longer_active)}};
        for (String[] refusal : refusals) {
            login(refusal[0], refusal[1]);
            assertEquals(refusal[0], refusal[2], text(R.id.text_error_msg));
        }
        // No refusal started another screen.
        assertNull(nextStarted());

        login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A successful login opens the main window and closes onboarding.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ssoLoginRunsInTheWebViewAndLogsInWithTheTokenItHandsBack() {
        launch();
        click(R.id.btn_login);
        click(R.id.sso_login);
        assertTrue(shown() instanceof SsoLoginFragment);
        WebView web = view(R.id.sso_login_webview);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The web view loads the server's /ssologin page for the default IdP.
        assertEquals("/ssologin", page.getPath());
        assertEquals("https://sso.acme.test/idp", page.getQueryParameter("idp_id"));

        // The identity provider's page sends the browser to the app's login link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "moxo://?action=login&token=token-alice");
        // The client hands the moxo login link on as a started activity instead of loading it in
        // the page.
        Intent link = nextStarted();
        assertEquals(MoxoSchemeActivity.class.getName(), activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Following the link signs in with token-alice and leaves onboarding for the main window.
        follow(link);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("u-alice", BoardRequestClient.getSdk().getUserId());
    }

    @Test
    public void forgotPasswordOpensTheServersResetPage() {
        launch();
        click(R.id.btn_login);
        click(R.id.text_forget_password);
        Intent page = nextStarted();
        // The reset page opens in an MXStackActivity, built here from the started intent.
        MXStackActivity stack = Robolectric.buildActivity(MXStackActivity.class, page).setup().get();
        Fragment fragment = stack.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment instanceof ForgotPasswordFragment);
        WebView web = fragment.getView().findViewById(R.id.forgot_password_webview);
        // The page is the server host's forgotpassword URL.
        assertEquals("https://meet.belrazo.test/forgotpassword", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void invitationConfirmSendsTheEmailAndShowsTheSentScreen() {
        launch();
        click(R.id.btn_invited);
        ((TextView) view(R.id.et_email)).setText("bob@acme");
        assertFalse(view(R.id.btn_send_link).isEnabled());
        ((TextView) view(R.id.et_email)).setText(LocalServer.BOB);
        click(R.id.btn_send_link);
        assertTrue(shown() instanceof EmailSentFragment);
        assertEquals(LocalServer.BOB, text(R.id.tv_email));
        click(R.id.btn_resend);
        // Resend keeps the sent screen in place.
        assertTrue(shown() instanceof EmailSentFragment);
    }

    /** Follows an invitation link through password, terms and profile to the start-collaborating screen. */
    private void signUpFromInvitationLink() {
        // The link carries the invitation token and the invitee's email, names and title, which
        // prefill the steps that follow.
        follow(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "moxo://?action=register&token=invite-acme&email=nina%40acme.test&firstname=Nina&lastname=Noor&title=Designer")));
        TextView password = view(R.id.et_password);
        password.setText("nina2024");
        assertFalse("the server's rule wants an upper case letter and a special character", view(R.id.btn_create).isEnabled());
        password.setText("Nina#2024");
        click(R.id.btn_create);
        // Creating the password shows the terms as a child dialog of the step fragment; accepting
        // them creates the account.
        TermsDialogFragment terms = (TermsDialogFragment) shown().getChildFragmentManager().findFragmentByTag("dlg_terms");
        ((AlertDialog) terms.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(shown() instanceof CustomProfileFragment);
        // The first name comes from the link.
        assertEquals("Nina", text(R.id.et_first_name));
        ((TextView) view(R.id.et_title)).setText("Lead Designer");
        RecyclerView avatars = (RecyclerView) ((ViewGroup) view(R.id.avatar_container)).getChildAt(0);
        // Picks the avatar at adapter position 3 in the first child of the avatar container.
        avatars.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_avatar).performClick();
        click(R.id.btn_continue);
        String me = BoardRequestClient.getSdk().getUserId();
        // Title and picture are read back from the server's store for the new user.
        assertEquals("Lead Designer", Server.get().store().read(me, "", "title", me));
        assertTrue(Server.get().store().read(me, "", "picture", me) != null);
        assertTrue(shown() instanceof StartCollaboratingFragment);
    }

    /** Lays the list out and taps the create-chat circle on the row titled name. */
    static void tapChatCircle(RecyclerView list, String name) {
        // Measuring and a 480 by 1600 layout create the row views; without them getChildCount
        // would be zero.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            // The first row whose title starts with name wins, and its extra view is the
            // create-chat circle.
            if (title != null && title.getText().toString().startsWith(name)) {
                list.getChildAt(i).findViewById(R.id.extra).performClick();
                idle();
                return;
            }
        }
        // Only the rows that fit in the 1600-pixel layout are searched.
        throw new AssertionError("no row " + name);
    }

    private static boolean hasChatWith(String userId) {
        // A chat exists once the conversation manager has a private conversation with that user.
        return BelrazoCore.getInstance().getConversationManager().getPrivateConversation(userId) != null;
    }

    @Test
    public void invitationLinkCreatesTheAccountProfileAndFirstChat() {
        signUpFromInvitationLink();
        // Before any chat the bottom button reads Skip; it changes to get started once one exists.
        assertEquals(activity.getString(R.string.Skip), text(R.id.btn_get_started));
        tapChatCircle(view(R.id.rv_suggested_contacts), "Alice Adler");
        assertTrue(hasChatWith("u-alice"));
        assertEquals(activity.getString(R.string.get_started), text(R.id.btn_get_started));
        // Leaving the step opens the main window.
        click(R.id.btn_get_started);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void invitationSignUpPicksAColleagueFromAllContacts() {
        signUpFromInvitationLink();
        click(R.id.btn_view_all);
        // View all starts the contacts picker as the next activity.
        InternalContactsActivity picker = (InternalContactsActivity) AppStart.next();
        assertFalse(hasChatWith("u-bob"));
        tapChatCircle(picker.findViewById(R.id.contact_recycleview), "Bob");
        assertTrue(hasChatWith("u-bob"));
    }
}
