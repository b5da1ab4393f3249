/*
 * Shows the contact selector for starting a new conversation, with a top row of invite-client and
 * create-project actions. onCreateContent sets the layout and creates or reuses the
 * ContactSelectFragment child and registers this fragment as its selection listener. onViewCreated
 * then wires the action views. Selections and clicks go to the NewConversationListener the host
 * sets. Loading, error and top-row visibility are the NewConversationView calls the host makes,
 * forwarded to the child or to the top layout.
 */
package com.belrazo.mepsdk.conversation2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseContentFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.selector.ContactSelectFragment;
import com.belrazo.mepsdk.selector.ContactListController;
import com.belrazo.util.Log;

public class NewConversationFragment extends BaseContentFragment
        implements View.OnClickListener, ContactListController.SelectorListener, NewConversationView {

    public static final String TAG = "com.belrazo.mepsdk.d.h";

    private ContactListController contactController;
    private Fragment childFragment;
    /**
     * Optional; while it is null, selections and action clicks have no effect beyond clearing
     * loading.
     */
    private NewConversationListener listener;

    private View topLayout;
    private TextView inviteClientView;
    private TextView createProjectView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout must be set before the child fragment is looked up in its container.
        setContentView(R.layout.fragment_new_conversation);

        // check if contact select fragment is created
        childFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        // Reuses the child kept across recreation to avoid adding a duplicate.
        if (childFragment == null) {
            childFragment = ContactSelectFragment.newInstance(0, 1);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.layout_fragment, childFragment);
            ft.commit();
        }

        // The child must implement ContactListController, or this cast throws.
        contactController = (ContactListController) childFragment;
        // The child reports picks through onSelectionChanged.
        contactController.setListener(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Held for setTopLayoutVisible, which does nothing until this assignment.
        topLayout = view.findViewById(R.id.layout_top);

        // bind invite and create project click listener
        inviteClientView = view.findViewById(R.id.tv_invite_client);
        createProjectView = view.findViewById(R.id.tv_create_project);
        inviteClientView.setOnClickListener(this);
        createProjectView.setOnClickListener(this);

        // show the invite action only when it is allowed
        inviteClientView.setVisibility(BelrazoCore.getInstance().getBinderStateManager().canInviteClient() ?
                View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelectionChanged(ContactInfo contactInfo) {
        if (contactInfo == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }

        // notify the listener
        if (listener != null) {
            // Both overloads fire, the one with the contact first.
            listener.onContactAdded(contactInfo);
            listener.onContactAdded();
        }

        // Clears the child's loading state after each valid selection.
        if (childFragment != null) {
            ((ContactSelectFragment) childFragment).setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setListener(NewConversationView.NewConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Routes by view id; a click with no listener set is dropped.
        int id = v.getId();
        if (id == R.id.tv_invite_client) {
            if (listener != null) {
                listener.onInviteClientClick(v);
            }
        } else if (id == R.id.tv_create_project) {
            if (listener != null) {
                listener.onCreateProjectClick(v);
            }
        }
    }

    @Override
    public void showError(String error) {
        // Forwards to the child; does nothing if it was never created.
        if (childFragment != null) {
            ContactSelectFragment selectFragment = (ContactSelectFragment) childFragment;
            selectFragment.showError(error);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (childFragment != null) {
            ContactSelectFragment selectFragment = (ContactSelectFragment) childFragment;
            selectFragment.setLoading(isLoading);
        }
    }

    @Override
    public void setTopLayoutVisible(boolean visible) {
        // Does nothing if called before onViewCreated.
        if (topLayout != null) {
            topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
