/*
 * Hosts a contact picker as a child fragment above a strip of added members, and hands the picked
 * contacts to a registered listener when the toolbar action is clicked. onViewCreated reuses a
 * child fragment that is already attached, or creates a ContactSelectFragment from the arguments.
 * It then wires that fragment as the ContactListController for both this fragment and the member
 * layout. Each selection goes to the member layout, whose contacts-changed callback recomputes
 * whether the action icon is enabled. The search menu item shows or hides the child's search view
 * and forwards each typed keyword to it.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.selector.ContactListController;
import com.belrazo.mepsdk.selector.ContactSelectFragment;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.util.Log;

import java.util.List;

/**
 * 添加Member到当前Chat或者Group中的界面
 */
public class AddMemberFragment extends BaseFragment implements View.OnClickListener, AddMemberListener, ContactListController.SelectorListener {
    /**
     * Value passed as the log tag by onSelectionChanged.
     */
    public static final String TAG = "AddMemberFragment";

    private Toolbar toolbar;
    private ImageView actionIcon;
    /**
     * Last result of canAddMembers, cached so that an action icon created later by
     * onCreateOptionsMenu starts in the same state.
     */
    private boolean actionEnabled = false;
    /**
     * Set in onCreateOptionsMenu and null before then, which is why onSelectionChanged checks it
     * before collapsing.
     */
    private MenuItem searchMenuItem;

    private MXAddMemberLayout memberLayout;
    /**
     * The child picker. It is cast both to ContactListController and to ContactSelectFragment, so
     * any fragment found at R.id.layout_fragment must be both or a ClassCastException follows.
     */
    private Fragment listFragment;
    /**
     * Receives the selection when the action is clicked; while null, clicks do nothing.
     */
    private AddMemberListener.OnAddMembersListener addListener;
    private ContactListController contactPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.mep_fragment_add_members, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity supportActivity = (AppCompatActivity) getActivity();
        if (supportActivity != null) {
            toolbar = view.findViewById(R.id.toolbar);
            supportActivity.setSupportActionBar(toolbar);
            ActionBar actionBar = supportActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        // A child already attached at R.id.layout_fragment, such as one the child fragment manager
        // restored, is reused so that a second picker is not added.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        if (null != fragment) {
            listFragment = fragment;
        } else {
            Bundle args = getArguments();

            // Defaults are choice mode 1, and contact type 4 when the current user has groups
            // enabled or 1 otherwise. Each default is replaced only when its key is present in the
            // arguments.
            int choiceMode = 1;
            int contactType = ProfileInteractorImpl.getInstance().getCurrentUser().isGroupEnabled()
                    ? 4
                    : 1;
            if (null != args) {
                if (args.containsKey("choiceMode")) {
                    choiceMode = args.getInt("choiceMode");
                }
                if (args.containsKey("contact_type")) {
                    contactType = args.getInt("contact_type");
                }
            }
            // The same arguments Bundle, which may be null, is passed on to the new picker.
            listFragment = ContactSelectFragment.newInstance(args, choiceMode, contactType);
            FragmentTransaction tran = getChildFragmentManager().beginTransaction();
            tran.add(R.id.layout_fragment, listFragment);
            tran.commit();
        }

        // This must run before the member layout is wired, because canAddMembers short-circuits on
        // a null controller and does not touch memberLayout before it is set.
        contactPresenter = (ContactListController) listFragment;
        contactPresenter.setListener(this);

        memberLayout = view.findViewById(R.id.rv_added_members);
        memberLayout.setOnContactsListener(new MXAddMemberLayout.OnContactsListener() {
            @Override
            public void onContactsChanged() {
                updateActionState();
            }
        });
        memberLayout.setContactListController(contactPresenter);
    }

    /**
     * Called by the picker for each chosen contact. A null contact is logged and ignored.
     * Otherwise the contact goes to the member layout, and any open search is closed on both the
     * menu item and the child's search view.
     */
    @Override
    public void onSelectionChanged(final ContactInfo contactInfo) {
        if (null == contactInfo) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }
        memberLayout.onContactItemClick(contactInfo);

        if (null != searchMenuItem && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        if (null != listFragment) {
            ((ContactSelectFragment) listFragment).showSearchView(false);
        }
    }

    @Override
    public void setAddListener(AddMemberListener.OnAddMembersListener listener) {
        addListener = listener;
    }

    /**
     * Returns true while no controller is set, or when the layout holds at least one item. For
     * example, an item count of 1 after one pick gives true, and 0 gives false.
     */
    public boolean canAddMembers() {
        // 已经选择了若干人
        return null == contactPresenter || memberLayout.getItemCount() != 0;
    }

    /**
     * Returns null until onViewCreated sets the controller, and onClick passes that null on
     * unchanged.
     */
    public List<ContactInfo> getSelectedContacts() {
        if (null != contactPresenter) {
            return contactPresenter.getSelectedContacts();
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the search and action items. The search item is kept for onSelectionChanged and
        // the action icon for updateActionState.
        inflater.inflate(R.menu.menu_add_member, menu);

        MenuItem item = menu.findItem(R.id.menu_item_search);
        searchMenuItem = item;

        android.support.v7.widget.SearchView searchView = (android.support.v7.widget.SearchView) MenuItemCompat.getActionView(item);
        // Clearing the appcompat search_plate background removes the default backdrop behind the
        // query field; the lookup is null-checked in case that view is absent.
        View plate = searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
        if (null != plate) {
            plate.setBackground(null);
        }
        searchView.setQueryHint(getString(R.string.Search_Users));
        searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                if (null != listFragment) {
                    ((ContactSelectFragment) listFragment).onSearchKeywordChanged(newText);
                }
                // Filtering already happens on every keystroke, so submitting a query has nothing
                // more to do and just reports it handled.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        item.setChecked(true);
        // Returning true from both expand and collapse lets the action view open and close, while
        // the child's search view is switched to match.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                if (null != listFragment) {
                    ((ContactSelectFragment) listFragment).showSearchView(true);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                if (null != listFragment) {
                    ((ContactSelectFragment) listFragment).showSearchView(false);
                }
                return true;
            }
        });

        final MenuItem action = menu.findItem(R.id.menu_item_action);
        View view = action.getActionView();
        if (null != view) {
            // Clicks on the action item's custom view go to onClick, which reacts only when the
            // clicked view's id is R.id.action_view_add.
            view.setOnClickListener(this);

            actionIcon = view.findViewById(R.id.iv_action);
            if (null != actionIcon) {
                // Shows the last state decided by updateActionState, which runs on every change to
                // the selected contacts.
                actionIcon.setEnabled(actionEnabled);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on each contacts change. Before the menu exists, actionIcon is null and only the cached
     * flag is stored.
     */
    public void updateActionState() {
        actionEnabled = canAddMembers();
        if (actionIcon != null) {
            actionIcon.setEnabled(actionEnabled);
        }
    }

    @Override
    public void onClick(View view) {
        // Forwards the current selection, which may be null, to the listener given through
        // setAddListener.
        if (view.getId() == R.id.action_view_add && null != addListener) {
            addListener.onAddMembers(getSelectedContacts());
        }
    }
}
