/*
 * Drives the web note editor from start to finish: a note opened from a conversation's entry list,
 * format buttons and the link dialog sent to the page as JavaScript, then a save. The save goes
 * out as a script call and the page answers through the HtmlEditor bridge. The local server then
 * stores the note as a file in the board and posts it to the chat feed.
 */
package com.belrazo.binder.ui.webnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.Sdk;
import com.belrazo.testing.Conversation;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WEditorTest {

    @Test
    public void writeFormatLinkAndSaveANoteIntoTheConversation() {
        Activity chat = Conversation.open("Project Kickoff");
        // The editor is the activity started by tapping the Note entry in the opened chat.
        MXStackActivity editor = Conversation.start(MXStackActivity.class, Conversation.tapEntry(chat, "Note"));
        MXWebView page = editor.findViewById(R.id.cw_wv_editor);
        ShadowWebView web = shadowOf(page);

        editor.findViewById(R.id.cw_btn_bold).performClick();
        assertEquals("mx_editor.execCommand('bold');", web.getLastEvaluatedJavascript());

        editor.findViewById(R.id.cw_btn_link).performClick();
        // Runs pending work before the link dialog fragment is looked up by its tag.
        LocalServer.idle();
        LinkEditDialog link = (LinkEditDialog) editor.getSupportFragmentManager().findFragmentByTag("link_edit_dialog");
        AlertDialog dialog = (AlertDialog) link.getDialog();
        ((EditText) dialog.findViewById(R.id.et_link_url)).setText("https://acme.test/plan");
        ((EditText) dialog.findViewById(R.id.et_link_text)).setText("the plan");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.idle();
        // The URL and text fields come back as one anchor inserted with insertHTML.
        assertEquals("mx_editor.execCommand('insertHTML', '<a href=\"https://acme.test/plan\">the plan</a>');",
                web.getLastEvaluatedJavascript());

        editor.findViewById(R.id.btn_right_text).performClick();
        assertTrue(web.getLastEvaluatedJavascript().startsWith("window.HtmlEditor.saveHtml("));
        // The page's script answers through the bridge with the note as edited.
        ((WEditorFragment.CWJavaScriptInterface) web.getJavascriptInterface("HtmlEditor")).saveHtml(
                "<html><head></head><body contenteditable=\"true\"><h1>Kickoff agenda</h1>"
                        + "<p><b>Bring</b> <a href=\"https://acme.test/plan\">the plan</a></p></body></html>");
        LocalServer.idle();
        // Once the note is saved, the editor finishes with RESULT_OK.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        Sdk sdk = BoardRequestClient.getSdk();
        List<String> files = sdk.getListProperty("board-kickoff", "", "files");
        // The newest file is last in the board's file list.
        String note = files.get(files.size() - 1);
        // The expected name is the note's h1 heading plus .html.
        assertEquals("Kickoff agenda.html", sdk.getStringProperty(note, "", "name"));
        ListView feeds = chat.findViewById(com.belrazo.mepsdk.R.id.chat_feeds);
        // The chat feed's last row reads the sender's name, a colon and the saved file name.
        assertEquals("Alice Adler: Kickoff agenda.html", feeds.getAdapter().getItem(feeds.getAdapter().getCount() - 1));
    }
}
