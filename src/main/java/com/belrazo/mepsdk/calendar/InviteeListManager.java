package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a list of people (invitees or participants) as rows in a container, through an
 * {@link InviteMembersAdapter}. A list bound with {@link #bindLayout} starts with an "Invite" row;
 * one given with {@link #setContainer} is just the people. Editable rows are removed when tapped.
 */
public class InviteeListManager implements InviteMembersAdapter.InviteListener {
    /** Hears the list's changes and taps; each screen listens to what it shows. */
    public interface Listener {
        default void onInviteeRemoved(ContactInfo contactInfo) {
        }

        default void onInviteesChanged(List<ContactInfo> invitees) {
        }

        default void onInviteClick(View view) {
        }

        default void onContactSelected(ContactInfo contactInfo) {
        }

        default void onContactsChanged(List<ContactInfo> contacts) {
        }

        default void onItemClick(View view) {
        }

        default void onClose() {
        }
    }

    private final InviteMembersAdapter adapter;
    private final Listener listener;
    private final boolean selectMode;
    private LinearLayout container;
    private boolean editable = true;
    private boolean actionRow;

    public InviteeListManager(Activity activity, int type, Listener listener) {
        this(activity, type, false, listener);
    }

    /** type tells the kind of list; selectMode shows a check box on each row, and the checked rows are the invitees. */
    public InviteeListManager(Activity activity, int type, boolean selectMode, Listener listener) {
        this.selectMode = selectMode;
        this.listener = listener;
        adapter = new InviteMembersAdapter(activity);
        adapter.setSelectMode(selectMode);
        adapter.setShowArrow(false);
        adapter.setListener(this);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /** Rows always show the avatar. */
    public void setShowAvatar(boolean show) {
    }

    public void setShowEmail(boolean show) {
        adapter.setShowSubtitle(show);
    }

    public void setShowRole(boolean show) {
        adapter.setShowRole(show);
    }

    /** Shows the list in the layout, below an "Invite" row. */
    public void bindLayout(LinearLayout layout) {
        actionRow = true;
        setContainer(layout);
    }

    public void setContainer(LinearLayout layout) {
        container = layout;
        render();
    }

    public void setInvitees(List<ContactInfo> invitees, boolean notify) {
        List<ContactInfo> rows = new ArrayList<>();
        if (actionRow) {
            rows.add(InviteMembersAdapter.actionItem);
        }
        rows.addAll(invitees);
        adapter.setEntries(new ArrayList<>());
        adapter.addAll(rows);
        adapter.sortContacts();
        render();
        if (notify) {
            listener.onInviteesChanged(getInvitees());
        }
    }

    public void setContacts(List<ContactInfo> contacts, boolean notify) {
        setInvitees(contacts, notify);
    }

    /** Adds the people not in the list yet. */
    public void updateInvitees(List<ContactInfo> invitees) {
        List<ContactInfo> rows = getAllRows();
        for (ContactInfo c : invitees) {
            if (!adapter.containsContact(c)) {
                rows.add(c);
            }
        }
        setInvitees(rows, true);
    }

    public void updateContacts(List<ContactInfo> contacts) {
        updateInvitees(contacts);
    }

    /** The people listed (the checked ones in select mode). */
    public List<ContactInfo> getInvitees() {
        return adapter.getSelectedContacts();
    }

    private void render() {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final ContactInfo contact = (ContactInfo) adapter.getItem(i);
            View row = adapter.getView(i, null, container);
            if (contact != InviteMembersAdapter.actionItem) {
                row.setOnClickListener(v -> onRowClick(v, contact));
            }
            container.addView(row);
        }
    }

    private void onRowClick(View view, ContactInfo contact) {
        listener.onItemClick(view);
        if (editable) {
            adapter.removeContact(contact);
            render();
            listener.onInviteeRemoved(contact);
            listener.onInviteesChanged(getInvitees());
        } else if (selectMode) {
            contact.setChecked(!contact.isChecked());
            render();
            if (contact.isChecked()) {
                listener.onContactSelected(contact);
            }
        }
    }

    @Override
    public void onSelectAllChanged(boolean selectAll) {
        for (ContactInfo c : getAllRows()) {
            c.setChecked(selectAll);
        }
        render();
    }

    private List<ContactInfo> getAllRows() {
        List<ContactInfo> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != InviteMembersAdapter.actionItem) {
                rows.add((ContactInfo) adapter.getItem(i));
            }
        }
        return rows;
    }

    @Override
    public void onInviteClick(View v) {
        listener.onInviteClick(v);
    }
}
