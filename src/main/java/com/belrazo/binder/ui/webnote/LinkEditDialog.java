/*
 * Shows a two-field dialog and, when OK is pressed, hands the trimmed address and text to the
 * target editor fragment through insertLink.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belrazo.common.framework.R;

/**
 * Asks for a link's address and text; OK puts the link into the note editor that opened it.
 * Without an address nothing is put in.
 */
public class LinkEditDialog extends DialogFragment {

    /**
     * The editor is set as the target fragment with request code 0, so the OK handler can find it
     * again through getTargetFragment.
     */
    public static LinkEditDialog newInstance(WEditorFragment editor) {
        LinkEditDialog dialog = new LinkEditDialog();
        dialog.setTargetFragment(editor, 0);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = View.inflate(getContext(), R.layout.dialog_link_edit, null);
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.Insert_Link)
                .setView(view)
                .setPositiveButton(R.string.OK, (d, which) -> {
                    // Both fields are read from the view inflated above and trimmed when OK is
                    // pressed, so an address of only spaces counts as empty.
                    String url = ((EditText) view.findViewById(R.id.et_link_url)).getText().toString().trim();
                    String text = ((EditText) view.findViewById(R.id.et_link_text)).getText().toString().trim();
                    // The type check also fails when no target is set, and then the link is
                    // dropped; empty text is still passed on.
                    if (!TextUtils.isEmpty(url) && getTargetFragment() instanceof WEditorFragment) {
                        ((WEditorFragment) getTargetFragment()).insertLink(url, text);
                    }
                })
                .setNegativeButton(R.string.Cancel, null)
                .create();
    }
}
