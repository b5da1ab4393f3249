/*
 * Horizontal strip of contacts picked for adding, backed by an adapter that the layout observes.
 * Selecting or deselecting a contact through onContactItemClick adds it to or removes it from the
 * adapter. When the adapter reports a whole-data change, the strip hides itself if it is empty and
 * tells the registered listener. A contact list controller can be passed through to the adapter,
 * and unregisterObserver detaches the observer when the owner is done.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation2.AddedMembersAdapter;
import com.belrazo.mepsdk.selector.ContactListController;
import com.belrazo.util.Log;

public class MXAddMemberLayout extends LinearLayout {

    public void setOnContactsListener(OnContactsListener listener) {
        this.contactsListener = listener;
    }

    private OnContactsListener contactsListener;

    public interface OnContactsListener {
        void onContactsChanged();
    }

    private RecyclerView recyclerView;
    private AddedMembersAdapter adapter;

    /**
     * Only onChanged is overridden, so visibility and the listener react only to whole-set change
     * notifications, not to item-range notifications.
     */
    private RecyclerView.AdapterDataObserver adapterObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            // Visibility follows the count: zero items hide the whole layout, and any item shows
            // it.
            MXAddMemberLayout.this.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
            if (contactsListener != null)
                contactsListener.onContactsChanged();
        }
    };

    public MXAddMemberLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MXAddMemberLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MXAddMemberLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Every constructor ends here. The observer is registered on the new adapter, which then backs
     * a horizontal list added as a child of this layout.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        adapter = new AddedMembersAdapter();
        adapter.registerAdapterDataObserver(adapterObserver);

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(
                getContext(),
                R.dimen.contact_item_start_spacing,
                R.dimen.contact_item_end_spacing,
                R.dimen.contact_item_horizontal_spacing));
        addView(recyclerView);
    }

    public void setContactListController(ContactListController controller) {
        if (adapter != null)
            adapter.setContactController(controller);
    }

    public void unregisterObserver() {
        if (adapter != null)
            adapter.unregisterAdapterDataObserver(adapterObserver);
    }

    public void onContactItemClick(ContactInfo contact) {
        // A null contact is logged and ignored.
        if (contact == null) {
            Log.w("MXAddMemberLayout", "onContactItemClick: invalid contact!");
            return;
        }
        // The contact's selection state picks the action: a selected contact is added and an
        // unselected one is removed.
        if (contact.isSelected())
            adapter.addContact(contact);
        else
            adapter.removeContact(contact);
    }

    public int getItemCount() {
        // Returns 0 if there is no adapter.
        return adapter != null ? adapter.getItemCount() : 0;
    }

}
