/*
 * Opens a conversation's settings the way a user does: launch the app, then choose Settings from a
 * chat row's long-press menu. Tests rename, mute, remove and add members, delete, show the email
 * address and leave, checking both the screen and the values the SDK reports. State a test needs
 * beforehand is sent as raw requests through the signed-in user's Sdk before the screen opens.
 * Support dialogs are answered through press, which settles pending work before and after the
 * click.
 */
package com.belrazo.mepsdk.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chatlist.ChatListTest;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.testing.AppStart;
import com.belrazo.testing.LocalServer;
import com.belrazo.testing.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A conversation's settings, from the chat list's long-press menu after the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsTest {
    /**
     * Set only by open. The delete test uses it afterwards to read the chat list again.
     */
    private Activity main;
    private Sdk sdk;

    @Before
    public void setUp() {
        LocalServer.login(LocalServer.ALICE, LocalServer.ALICE_PASSWORD);
        sdk = BoardRequestClient.getSdk();
    }

    private OpenChatSetting.ChatSettingActivity open(String chat) {
        main = AppStart.launch();
        ChatListTest.longPress(main, chat, "Settings");
        // The settings screen is the activity that the Settings entry started, taken from
        // AppStart.next().
        return (OpenChatSetting.ChatSettingActivity) AppStart.next();
    }

    /**
     * button is a DialogInterface constant such as BUTTON_POSITIVE. Idling first lets a dialog
     * raised by pending work be the latest one found; idling after lets the click's effect reach
     * the asserts.
     */
    private static void press(int button) {
        LocalServer.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        LocalServer.idle();
    }

    private static List<String> members(Activity settings) {
        return members(settings, R.id.conversation_settings_members);
    }

    /**
     * Uses the same hand layout as ChatListTest.names, at 1080 by 4000 pixels, so the rows exist.
     * id selects either the inline members list or the full members screen.
     */
    private static List<String> members(Activity settings, int id) {
        RecyclerView list = settings.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.conversation_member_name)).getText().toString());
        }
        return names;
    }

    private void send(String command, String board, String key, Object value) {
        Request req = new Request(command);
        // The id joins command and board. For example, USER_UPDATE_BOARD_FAVORITE and board-laptop
        // give USER_UPDATE_BOARD_FAVORITEboard-laptop, so two sends of the same pair share an id.
        req.setId(command + board);
        req.put("board_id", board);
        req.put(key, value);
        sdk.send(req);
        LocalServer.idle();
    }

    @Test
    public void renameAndMuteAConversation() {
        send("USER_UPDATE_BOARD_FAVORITE", "board-laptop", "is_favorite", true);
        OpenChatSetting.ChatSettingActivity settings = open("Laptop Purchase");
        assertEquals("Laptop Purchase", ((TextView) settings.findViewById(R.id.conversation_settings_name)).getText().toString());

        settings.findViewById(R.id.iv_conversation_settings_toolbar_edit).performClick();
        LocalServer.idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog)).setText("Laptops 2025");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Laptops 2025", sdk.getStringProperty("board-laptop", "", "name"));
        assertEquals("Laptops 2025", ((TextView) settings.findViewById(R.id.conversation_settings_name)).getText().toString());

        // A long press on the notification row opens a list menu. Item 2 stores level 20, which
        // the screen shows as Nothing (Muted).
        settings.findViewById(R.id.conversation_settings_notification_group).performLongClick();
        // This menu is a platform AlertDialog, unlike the support dialogs that press handles.
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(2);
        LocalServer.idle();
        assertEquals(20, sdk.getLongProperty(sdk.getUserId(), "board-laptop", "push_notification_level"));
        assertEquals("Nothing (Muted)", ((TextView) settings.findViewById(R.id.conversation_settings_notification_text)).getText().toString());
    }

    @Test
    public void removeAMemberThenDeleteTheConversation() {
        OpenChatSetting.ChatSettingActivity settings = open("Project Kickoff");
        // Child 1 is the second member's row.
        assertEquals("[Alice Adler, Bob Baker]", members(settings).toString());
        ((RecyclerView) settings.findViewById(R.id.conversation_settings_members)).getChildAt(1).performLongClick();
        // The remove menu pops up over the row: its only entry.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picks position 0; press then confirms the removal.
        menu.performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // The removal shows both in the board's members property and in the inline list.
        assertEquals("[u-alice]", sdk.getListProperty("board-kickoff", "", "members").toString());
        assertEquals("[Alice Adler]", members(settings).toString());

        settings.findViewById(R.id.conversation_settings_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the delete finishes the screen. The chat list from the earlier launch, read
        // again through names, no longer has the chat.
        assertTrue(settings.isFinishing());
        assertFalse(ChatListTest.names(main).contains("Project Kickoff"));
    }

    @Test
    public void moreThanFiveMembersListFiveAndMoreOpensThemAll() {
        // Four invitees join a two-member chat to make six, one more than the five rows shown
        // inline.
        send("BOARD_INVITE", "board-kickoff", "user_ids", Arrays.asList("u-carol", "u-dave", "u-erin", "u-frank"));
        OpenChatSetting.ChatSettingActivity settings = open("Project Kickoff");
        assertEquals(5, members(settings).size());
        View more = settings.findViewById(R.id.conversation_settings_members_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        LocalServer.idle();
        // The full list holds all six members. It puts the signed-in user first and the other
        // original member last.
        assertEquals("[Alice Adler, Carol Chen, Dave Dunn, Erin Ellis, Frank Fox, Bob Baker]", members(settings, R.id.conversation_members).toString());
    }

    @Test
    public void aClientChatShowsItsEmailAddress() {
        // The client user is invited before the screen opens. The email group then shows an
        // address built from the board id.
        send("BOARD_INVITE", "board-laptop", "user_ids", Arrays.asList("u-carol"));
        OpenChatSetting.ChatSettingActivity settings = open("Laptop Purchase");
        settings.findViewById(R.id.conversation_settings_email_group).performClick();
        LocalServer.idle();
        TextView email = settings.findViewById(R.id.conversation_email_address);
        assertEquals("board-laptop@meet.belrazo.test", email.getText().toString());
    }

    @Test
    public void addAMemberThenLeaveTheConversation() {
        OpenChatSetting.ChatSettingActivity settings = open("Laptop Purchase");
        settings.findViewById(R.id.conversation_settings_add_members).performClick();
        LocalServer.idle();
        Screens.row((RecyclerView) settings.findViewById(R.id.contact_recycleview), "Dave Dunn").performClick();
        LocalServer.idle();
        // The options menu is rebuilt after the pick, and its action item's view is clicked to add
        // the picked contact.
        settings.invalidateOptionsMenu();
        shadowOf(settings).getOptionsMenu().findItem(R.id.menu_item_action).getActionView().performClick();
        LocalServer.idle();
        // Status 10 is the value the added member holds right after the add.
        // CreateGroupChatActionTest reads the same value for invitees.
        assertEquals(10, sdk.getIntProperty("board-laptop", "u-dave", "status"));
        assertEquals("[Alice Adler, Bob Baker, Dave Dunn]", members(settings).toString());

        settings.findViewById(R.id.conversation_settings_leave).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(settings.isFinishing());
        // Leaving finishes the screen and takes the signed-in user's id out of the board's
        // members.
        assertFalse(sdk.getListProperty("board-laptop", "", "members").contains("u-alice"));
    }
}
