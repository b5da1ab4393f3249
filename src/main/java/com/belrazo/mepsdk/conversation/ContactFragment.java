/*
 * Adds a Done menu item to the contact picker and, when Done is pressed, hands the picked contacts
 * to the listener given through setListener.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.selector.ContactSelectFragment;

/**
 * The contacts with check boxes, those already invited shown picked and locked; "Done" hands the
 * picks to the listener.
 */
public class ContactFragment extends ContactSelectFragment implements ConversationView {
    public static final String TAG = "ContactFragment";

    private ConversationView.Listener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and Done never shows.
        setHasOptionsMenu(true);
    }

    /** Check boxes: several people are picked. */
    @Override
    public int getChoiceMode() {
        return 1;
    }

    @Override
    public void setListener(ConversationView.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_invite_contacts, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no listener set, Done falls through to the superclass and the picks are not handed
        // anywhere.
        if (item.getItemId() == R.id.menu_done && listener != null) {
            listener.onInvitesSelected(getSelectedContacts());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
