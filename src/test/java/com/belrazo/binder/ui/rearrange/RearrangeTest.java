/*
 * Walks the page-rearrange screen for a PDF. The file is chosen from the Files dialog, its four
 * pages are reordered and one is deleted, and the result is saved under a new name after a clash
 * with the existing one. The final check reads the new file's pages back from the board and
 * compares each page's source with the original deck's page ids, so the order of the moves and
 * deletions decides the expected list.
 */
package com.belrazo.binder.ui.rearrange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.Sdk;
import com.belrazo.testing.Conversation;
import com.belrazo.testing.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RearrangeTest {

    /**
     * Types the name into the dialog tagged "rename_dlg", presses its positive button and lets the
     * request settle, then returns the dialog so callers can inspect it.
     */
    private static AlertDialog renameDialog(MXStackActivity screen, String name) {
        CommonDialogFragment rename = (CommonDialogFragment) screen.findFragmentByTag("rename_dlg");
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalServer.idle();
        return dialog;
    }

    /**
     * findViewHolderForAdapterPosition needs a laid-out RecyclerView, so after pending work
     * settles the list is measured and laid out at 1000 by 4000 px.
     */
    private static void layout(RecyclerView list) {
        LocalServer.idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
    }

    @Test
    public void reorderDeleteAndSavePagesAsANewFile() {
        Activity chat = Conversation.open("Project Kickoff");
        Conversation.tapEntry(chat, "Files");
        AlertDialog files = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Kickoff Deck.pdf", files.getListView().getAdapter().getItem(0));
        files.getListView().performItemClick(null, 0, 0);
        MXStackActivity screen = Conversation.start(MXStackActivity.class, org.robolectric.Shadows.shadowOf(chat).getNextStartedActivity());
        Sdk sdk = BoardRequestClient.getSdk();
        List<String> deck = sdk.getListProperty("file-deck", "", "pages");

        RecyclerView pages = screen.findViewById(R.id.rv_pages);
        layout(pages);
        RearrangeAdapter adapter = (RearrangeAdapter) pages.getAdapter();
        assertEquals(4, adapter.getItemCount());
        // Moving the first page to the end gives the order 1, 2, 3, 0 of the original pages, so
        // after the next layout position 0 holds original page 1.
        adapter.move(0, 3);
        layout(pages);
        // Selecting position 0 picks original page 1, which the delete then removes, leaving 2, 3,
        // 0: the order asserted at the end.
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("1 selected", ((TextView) screen.findViewById(R.id.tv_selected_items)).getText().toString());
        assertTrue(screen.findViewById(R.id.btn_file_delete).isEnabled());
        screen.findViewById(R.id.btn_file_delete).performClick();
        assertEquals(3, adapter.getItemCount());
        // Delete is disabled again once deleting has cleared the selection.
        assertFalse(screen.findViewById(R.id.btn_file_delete).isEnabled());

        // The right-hand button starts the save, which opens the rename dialog.
        screen.findViewById(R.id.btn_right_text).performClick();
        LocalServer.idle();
        // The existing deck's name is rejected, and the dialog stays open with a message asking
        // for another name.
        renameDialog(screen, "Kickoff Deck");
        assertEquals("A file named Kickoff Deck already exists. Choose another name.",
                ((TextView) ((AlertDialog) ((CommonDialogFragment) screen.findFragmentByTag("rename_dlg")).getDialog())
                        .findViewById(android.R.id.message)).getText().toString());
        // A name that does not clash completes the save, and the screen finishes.
        renameDialog(screen, "Kickoff Deck v2");
        assertTrue(screen.isFinishing());

        List<String> all = sdk.getListProperty("board-kickoff", "", "files");
        String made = all.get(all.size() - 1);
        assertEquals("Kickoff Deck v2.pdf", sdk.getStringProperty(made, "", "name"));
        List<String> sources = new ArrayList<>();
        for (String page : sdk.getListProperty(made, "", "pages")) {
            sources.add(sdk.getStringProperty(made, page, "source"));
        }
        List<String> expected = new ArrayList<>();
        // Each source is the original file id, a slash, then the original page id, listed in the
        // final order 2, 3, 0.
        expected.add("file-deck/" + deck.get(2));
        expected.add("file-deck/" + deck.get(3));
        expected.add("file-deck/" + deck.get(0));
        assertEquals(expected, sources);
    }
}
