/*
 * Hosts a ContactSelectFragment child and mirrors its selections into an MXAddMemberLayout of
 * added members. It also acts as a ContactListController, so a parent can set a listener, push
 * loading or error states and read the selected contacts. All of this delegates to the child.
 * onViewCreated must run first: until then the controller and child are null, so getContacts
 * returns null and setLoading and showError do nothing.
 */
package com.belrazo.mepsdk.conversation2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.selector.ContactSelectFragment;
import com.belrazo.mepsdk.selector.ContactListController;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

public class GroupConversationFragment extends BaseFragment
        implements ContactListController.SelectorListener,
        ContactListController {

    /**
     * Log tag for warnings from this fragment.
     */
    public static final String TAG = "com.belrazo.mepsdk.d.c";

    private ContactListController contactController;
    private MXAddMemberLayout addMemberLayout;

    private Fragment childFragment;

    /**
     * The parent's listener; it gets onContactAdded for each selection and onContactsChanged when
     * the member layout changes.
     */
    private ContactListController.ContactListener listener;

    public static Fragment newInstance() {
        return new GroupConversationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_group_conversation, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        // check if contact select fragment is created
        childFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        // After recreation the child manager already holds the fragment, so it is reused instead
        // of adding a second one.
        if (childFragment == null) {
            childFragment = ContactSelectFragment.newInstance(1, 1);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.layout_fragment, childFragment);
            ft.commit();
        }

        // The child must implement ContactListController, or this cast throws.
        contactController = (ContactListController) childFragment;
        // The child calls back onSelectionChanged here.
        contactController.setListener(this);

        // show the added user view
        addMemberLayout = view.findViewById(R.id.rv_added_members);
        // Changes made inside the member layout, such as removals, are passed on to the parent.
        addMemberLayout.setOnContactsListener(new MXAddMemberLayout.OnContactsListener() {
            @Override
            public void onContactsChanged() {
                if (listener != null) {
                    listener.onContactsChanged();
                }
            }
        });
        // Lets the layout deselect contacts in the selector when a member is removed.
        addMemberLayout.setContactListController(contactController);

        // init the contacts
        if (contactController != null) {
            // Replays selections already in the selector, for example after recreation, by feeding
            // each one through the same path as a click.
            List<ContactInfo> contacts = contactController.getSelectedContacts();
            if (contacts != null && !contacts.isEmpty()) {
                Iterator iterator = contacts.iterator();
                while (iterator.hasNext()) {
                    ContactInfo c = (ContactInfo) iterator.next();
                    addMemberLayout.onContactItemClick(c);
                }
            }
        }
    }

    @Override
    public void onSelectionChanged(ContactInfo contactInfo) {
        // A null selection is logged and ignored, and the listener is not notified.
        if (contactInfo == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }
        addMemberLayout.onContactItemClick(contactInfo);
        // notify the listener
        if (listener != null) {
            listener.onContactAdded();
        }
    }

        @Override
    public void onDestroy() {
        if (addMemberLayout != null) {
            // Null if the view was never created.
            addMemberLayout.unregisterObserver();
        }
        super.onDestroy();
    }

    @Override
    public List<ContactInfo> getContacts() {
        // Null until onViewCreated has wired the controller.
        if (contactController != null) {
            return contactController.getSelectedContacts();
        }
        return null;
    }

    @Override
    public void setListener(ContactListController.ContactListener listener) {
        this.listener = listener;
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (childFragment != null) {
            // Forwards to the child; does nothing before onViewCreated.
            ContactSelectFragment selectFragment = (ContactSelectFragment) childFragment;
            selectFragment.setLoading(isLoading);
        }
    }

    @Override
    public void showError(String error) {
        if (childFragment != null) {
            ContactSelectFragment selectFragment = (ContactSelectFragment) childFragment;
            selectFragment.showError(error);
        }
    }
}
