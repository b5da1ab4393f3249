/*
 * Robolectric tests of the form that invites an external client by email, run as Alice, who logs
 * in before each test. The form is reached either from the main window's New Conversation picker
 * or from an unsent row on the invitations screen. A test fills the form, fires the toolbar's
 * invite item and then checks the result on the server through the SDK: Alice's "relations" list,
 * the first relation's status and board, and that board's first feed text.
 */
package com.belrazo.mepsdk.provision;

import static com.belrazo.testing.LocalServer.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.Sdk;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chatlist.ChatListTest;
import com.belrazo.mepsdk.contacts.ContactsFragmentTest;
import com.belrazo.mepsdk.contacts.InvitationFragmentTest;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteExternalActivityTest {
    /**
     * Set by openForm or built straight from the invitations screen's intent.
     */
    private InviteExternalActivity form;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
    }

    /** The form for a new client: the main window's New Conversation, its "Invite client". */
    private void openForm() {
        Activity picker = ChatListTest.fromMenu(AppStart.launch(), "New Conversation");
        View inviteClient = picker.findViewById(R.id.tv_invite_client);
        // Alice must be offered the "Invite client" row. A hidden row fails here, before the
        // click.
        assertEquals(View.VISIBLE, inviteClient.getVisibility());
        inviteClient.performClick();
        form = (InviteExternalActivity) AppStart.next();
    }

    /**
     * The trailing idle() lets work started by the text changes finish before canInvite reads the
     * menu item.
     */
    private void fill(String first, String last, String email) {
        ((EditText) form.findViewById(R.id.et_fn)).setText(first);
        ((EditText) form.findViewById(R.id.et_ln)).setText(last);
        ((EditText) form.findViewById(R.id.et_email)).setText(email);
        idle();
    }

    /** Alice's relations (null for none). */
    private static List<String> relations() {
        Sdk sdk = BoardRequestClient.getSdk();
        return sdk.getListProperty(sdk.getUserId(), "", "relations");
    }

    private MenuItem inviteItem() {
        return ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_invite);
    }

    private boolean canInvite() {
        // The item's enabled state is how the form shows whether its fields pass checking.
        return inviteItem().isEnabled();
    }

    /**
     * performIdentifierAction runs the item as a tap would, without needing a drawn toolbar.
     */
    private void invite() {
        ((Toolbar) form.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_invite, 0);
        idle();
    }

    @Test
    public void sendsAnUnsentInvitationWithAWelcomeFromTheInvitationsScreen() {
        ContactsFragmentTest.invite("dan@client.test", false);
        MXStackActivity invitations = InvitationFragmentTest.openInvitations(ContactsFragmentTest.openContactsTab());
        Screens.row(invitations.findViewById(R.id.recyclerView_init), "Pat dan").findViewById(R.id.btn_action).performClick();
        // The button only records an intent for the form, so the form is built from that intent
        // and opens filled in.
        form = Robolectric.buildActivity(InviteExternalActivity.class, shadowOf(invitations).getNextStartedActivity())
                .setup().get();
        idle();
        assertEquals("dan@client.test", ((EditText) form.findViewById(R.id.et_email)).getText().toString());
        ((EditText) form.findViewById(R.id.et_msg)).setText("Hello Dan");

        invite();
        // Moves the main looper's clock 600 ms so that delayed work runs. Only after that is the
        // form finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(form.isFinishing());
        assertEquals("Hello Dan", welcome());
        // The sent invitation moves from the unsent list to the pending one.
        assertEquals(Arrays.asList("Pat dan"), Screens.titles(invitations.findViewById(R.id.recyclerView_pending)));
        assertTrue(Screens.titles(invitations.findViewById(R.id.recyclerView_init)).isEmpty());
    }

    /** The first message in the chat of Alice's first relation, which is confirmed. */
    private static String welcome() {
        Sdk sdk = BoardRequestClient.getSdk();
        // Throws if Alice has no relations, because relations() then returns null.
        String relation = relations().get(0);
        assertEquals(100, sdk.getIntProperty(sdk.getUserId(), relation, "status"));
        String board = sdk.getStringProperty(sdk.getUserId(), relation, "board_id");
        List<String> feeds = sdk.getListProperty(board, "", "feeds");
        // The welcome is the text of the first entry in the board's "feeds" list.
        return sdk.getStringProperty(board, feeds.get(0), "text");
    }

    @Test
    public void invitesANewClientWelcomesHerAndOpensTheChat() {
        openForm();
        fill("Dana", "Diaz", "dana@client.test");
        ((EditText) form.findViewById(R.id.et_msg)).setText("Hello Dana, welcome aboard");
        assertTrue(canInvite());

        invite();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();

        // Looks at what the application started next, which must be the chat screen.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OpenChat.ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(form.isFinishing());
        // Dana, now a user of the server, holds the relation, confirmed, and the welcome message.
        assertEquals("Hello Dana, welcome aboard", welcome());
    }

    @Test
    public void anEmptyBadOrTakenEmailIsCaughtOnTheForm() {
        openForm();
        fill("Dana", "Diaz", "");
        assertFalse(canInvite());
        // An address with no dot after the @ also keeps Invite disabled.
        fill("Dana", "Diaz", "dana@client");
        assertFalse(canInvite());

        // Bob is one of Alice's org: looked up, he is not invited.
        fill("Bob", "Baker", "bob@acme.test");
        assertTrue(canInvite());
        // The field checks pass, but the lookup on invite finds Bob already known. The error goes
        // on ti_email and no relation is created.
        invite();
        TextInputLayout email = form.findViewById(R.id.ti_email);
        assertEquals(form.getString(R.string.This_user_already_exists_in_your_contacts), email.getError().toString());
        assertNull(relations());

        // Corrected, the email is looked up again and the invitation goes.
        fill("Dana", "Diaz", "dana@client.test");
        // Editing the email clears the earlier error.
        assertNull(email.getError());
        invite();
        assertEquals(1, relations().size());
    }
}
