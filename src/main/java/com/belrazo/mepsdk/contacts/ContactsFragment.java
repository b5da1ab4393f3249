/*
 * Shows the contacts screen in a lazily created view whose ContactListAdapter is filled by a
 * ContactPresenterImpl through the ContactView callbacks. The presenter is created in onCreate and
 * attached in onCreateViewLazy. It is detached in onDestroyView, then cleaned up and dropped in
 * onDestroy. The contact_type argument is a bit mask (1 all, 2 internal, 4 clients). It picks what
 * reloadContacts fetches and what searchByKeyword searches, and for internal users which tabs
 * exist. In search mode, keyword changes are debounced through a Handler, tabs become visible, and
 * scrolling to the last row pages through search results instead of the plain list.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseLazyFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.widget.MXNoDataView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends BaseLazyFragment<ContactContract.ContactPresenter> implements TabLayout.OnTabSelectedListener, View.OnClickListener, ContactContract.ContactPresenter.CountListener, ContactContract.ContactView, ContactListAdapter.OnItemBoundListener, ContactListAdapter.OnItemActionListener, ContactFilter {

    public static final String TAG = "ContactsFragment";

    public ContactListAdapter adapter;

    private ContactContract.ContactPresenter presenter;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private MXNoDataView noDataView;
    private View progressView;
    private TextView viewButton;
    /**
     * True while the search view is open. It routes paging to loadSearchNextPage and lets tab
     * changes rerun the search.
     */
    boolean searchMode;
    String keyword = "";
    /**
     * Time in milliseconds of the last accepted reload. Zero means none yet, which skips the
     * throttle.
     */
    private long lastLoadTime = 0;
    /**
     * Bit mask read from the contact_type argument; it stays 1 when the fragment has no arguments.
     * If arguments exist but lack the key, getInt gives 0.
     */
    private int contactType = 1;


    /**
     * Throttled to one fetch per 5 seconds: a call at 10,000 ms after one at 7,000 ms is dropped,
     * while one at 12,500 ms goes through. Bit 1 fetches ALL, bit 2 alone fetches INTERNAL, and
     * bit 4 alone loads external contacts. Any other mask, such as 6 (2 and 4) or 0, falls back to
     * ALL.
     */
    public void reloadContacts() {
        if (presenter == null) {
            Log.w(TAG, "reload: presenter not initialized!");
            return;
        }

        long currentTime = System.currentTimeMillis();

        // avoid loading too frequently
        if (lastLoadTime != 0 && currentTime - lastLoadTime < 5 * 1000) {
            return;
        }

        lastLoadTime = currentTime;

        if ((contactType & 1) != 0) {
            presenter.fetchAllContacts(ContactFilter.ContactType.ALL);
        } else if ((contactType & 2) != 0 && (contactType & 4) == 0) {
            presenter.fetchAllContacts(ContactFilter.ContactType.INTERNAL);
        } else if ((contactType & 2) == 0 && (contactType & 4) != 0) {
            presenter.loadExternalContacts();
        } else {
            presenter.fetchAllContacts(ContactFilter.ContactType.ALL);
        }
    }

    @Override
    public void showContacts(List<? extends Contact> data) {
        Log.i(TAG, "setListItems data = " + data);
        List<ItemHolder> holders = new ArrayList<ItemHolder>();

        if (data != null && !data.isEmpty()) {
            for (Contact contact : data) {
                holders.add(ItemHolder.wrap(contact));
            }
        }
        setSearchResults(holders);
        if (adapter != null) {
            adapter.setContacts(holders);
            adapter.rebuildDisplayList();
        }
        if (adapter != null && adapter.getItemCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the state written in onSaveInstanceState through ContactsFragmentState.Saver,
        // before the presenter exists.
        ContactsFragmentState.Saver.restore(this, savedInstanceState);
        Log.i(TAG, "onCreate mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        // The presenter lives as long as the fragment, not its view; it is attached only once the
        // lazy view has been built.
        presenter = new ContactPresenterImpl(this);
        presenter.initialize(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ContactsFragmentState.Saver.save(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected boolean isNeedToRegisterKeyboardListener() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (tabLayout != null && tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(View.GONE);
            }
            if (adapter != null) {
                adapter.setContactType(contactType);
            }
            searchMode = false;
            if (presenter != null) {
                presenter.setSearchMode(false);
            }

        } else {
            if (presenter != null) {
                reloadContacts();
            }
        }
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstance) {
        super.onCreateViewLazy(savedInstance);
        super.setContentView(R.layout.mep_fragment_contacts);
        Log.i(TAG, "onCreateViewLazy mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
        if (getArguments() != null) {
            // A missing key reads as 0, which both reloadContacts and searchByKeyword resolve to
            // ALL.
            contactType = getArguments().getInt("contact_type");
        }

        OrgMember currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();

        tabLayout = super.findViewById(R.id.tabs);
        // Tabs are built only for internal users, and each tab's tag holds its bit value. The bar
        // starts hidden and is shown in search mode. With bit 1 all three tabs exist; otherwise
        // there is one tab per set bit. A lone tab is removed, so the mask alone decides the type.
        // density * 4 turns 4 dp into pixels, e.g. 12 px at density 3.
        if (currentUser != null) {
            boolean isInternal = currentUser.isInternalUser();
            tabLayout.setVisibility(View.GONE);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(getContext().getResources().getDisplayMetrics().density * 4);
            if (isInternal) {
                if ((contactType & 1) != 0) {
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.All).setTag(1));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.Internal).setTag(2));
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                } else {
                    if ((contactType & 2) != 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.Internal).setTag(2));
                    }
                    if ((contactType & 4) != 0) {
                        tabLayout.addTab(tabLayout.newTab().setText(R.string.Clients).setTag(4));
                    }
                }
                if (tabLayout.getTabCount() == 1) {
                    tabLayout.removeAllTabs();
                }
                tabLayout.addOnTabSelectedListener(this);
            }
        }

        // Order matters: a ColorStateList uses the first state set that matches, and the empty set
        // matches everything, so the unselected colour must come last.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected},
                new int[] {}
        };

        int tabSelectedColor = BrandingManager.getInstance().getBrandingColor();
        int tabUnselectedColor = getResources().getColor(R.color.mep_contact_type_text_color);

        int[] colors = new int[] {
                tabSelectedColor,
                tabUnselectedColor,
        };

        ColorStateList csl = new ColorStateList(states, colors);
        tabLayout.setTabTextColors(csl);

        tabLayout.setSelectedTabIndicatorColor(BrandingManager.getInstance().getBrandingColor());
        recyclerView = super.findViewById(R.id.contact_recycleview);
        // With no item animator, notifyItemChanged rebinds a toggled row in place without a change
        // animation.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactListAdapter(getActivity(), this);
        // getChoiceMode returns -1 here, so a tap opens a profile; a subclass returning 1 gets
        // check boxes instead.
        adapter.setSelectionMode(getChoiceMode());
        adapter.setItemActionListener(this);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops with the last row visible, the next page is requested. With
                // an empty list both sides are -1, so a stopped scroll still requests a page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    int lastItem = -1;
                    if (lm instanceof LinearLayoutManager) {
                        lastItem = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                    }
                    if (lastItem == recyclerView.getLayoutManager().getItemCount() - 1 && presenter != null) {
                        if (searchMode) {
                            presenter.loadSearchNextPage(keyword);
                        } else {
                            presenter.loadNextPage();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        viewButton = super.findViewById(R.id.tv_view);
        viewButton.setOnClickListener(this);
        noDataView = super.findViewById(R.id.no_data_contacts);
        progressView = super.findViewById(R.id.progressbar_contacts);
        // Sets the browse-mode empty-state texts, so noDataView must already be looked up.
        setNoDataVisible(false);
        // Attached before the first reload so the presenter's results reach this view.
        presenter.attachView(this);
        reloadContacts();

    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();

        Log.i(TAG, "onResumeLazy mKeyword = " + keyword + " mIsSearchModel = " + searchMode);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume mKeyword = " + keyword + " mIsSearchModel = " + searchMode);

        if (presenter != null) {
            // Syncs on every resume; unlike reloadContacts, this call is not throttled here.
            presenter.syncContacts();
        }

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.d(TAG, "onTabSelected()");
        if (adapter != null)
            adapter.clearAll();
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (searchMode) {
            searchByKeyword();
        }

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onDestroyView() {

        // Detaches before the views go away; the presenter itself survives until onDestroy.
        if (presenter != null) {
            presenter.detachView();
        }
        if (tabLayout != null) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // Nulling the presenter makes later reloadContacts, searchByKeyword and scroll paging
        // return early.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    private void openProfile(Contact contact) {
        if (contact != null) {
            Intent intent = ProfileDetailsActivity.createUserIntent(this.getActivity(), contact);
            startActivity(intent);
        }
    }

    @Override
    public void onCountChanged(int count) {
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // this action get the new total in the "total" extra.
        Intent intent = new Intent();
        intent.setAction("com.belrazo.ACTION_UPDATE_INVITATION_COUNT");
        intent.putExtra("total", count);
        LocalBroadcastManager.getInstance(this.getContext()).sendBroadcast(intent);
    }

    @Override
    public void onItemBound(ContactListAdapter.ContactViewHolder viewHolder, ItemHolder item) {

    }

    /**
     * Does nothing here. showContacts, showCollaborators, addMembers and appendContacts pass each
     * wrapped batch to it, so a subclass can override it to see results.
     */
    public void setSearchResults(List<ItemHolder> data) {

    }

    //click invitation button
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_view) {
            ViewUtils2.showFragment(getActivity(), ActivityRouter.getContainerActivity(8), InvitationFragment.class.getName(), null, InvitationFragment.TAG);
        }
    }

    public int getChoiceMode() {
        return -1;
    }

    @Override
    public void onItemChecked(ItemHolder item, boolean checked) {

    }

    /**
     * Entering or leaving search hides both the list and the no-data view. With more than one tab,
     * the tab bar shows with zero action bar elevation in search and hides with 4 dp elevation
     * otherwise. Selecting tab 0 fires onTabSelected only if another tab was selected. Leaving
     * search zeroes lastLoadTime and clears the keyword, so the reload skips the 5-second
     * throttle.
     */
    public void showSearchView(boolean show) {
        Log.i(TAG, "showSearchView show = " + show);
        setNoDataVisible(show);
        searchMode = show;
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (presenter != null) {
            presenter.setSearchMode(show);
        }


        if (!show) {
            if (adapter != null) {
                adapter.setContactType(contactType);
            }

        }
        if (tabLayout != null && tabLayout.getTabCount() > 1) {
            if (show) {
                tabLayout.setVisibility(View.VISIBLE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(0);
            } else {
                tabLayout.setVisibility(View.GONE);
                ((AppCompatActivity) getActivity()).getSupportActionBar().setElevation(getContext().getResources().getDisplayMetrics().density * 4);
            }
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            tab.select();
        }

        if (!show) {
            lastLoadTime = 0;
            keyword = "";
            reloadContacts();
        }
    }

    /**
     * Ignored outside search mode. Each call clears the list and restarts an 800 ms timer, so only
     * the last keyword entered within 800 ms is searched. Typing "a", "an", "ann" 300 ms apart
     * triggers one search, for "ann".
     */
    public void onSearchKeywordChanged(String keyword) {
        Log.i(TAG, "search keyword = " + keyword);
        if (!searchMode)
            return;
        if (adapter != null) {
            adapter.clearAll();
        }
        if (noDataView != null) {
            noDataView.setVisibility(View.GONE);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        this.keyword = keyword;
        handler.removeMessages(MSG_SEARCH);
        handler.sendEmptyMessageDelayed(MSG_SEARCH, 800);

    }

    final static int MSG_SEARCH = 200;
    /**
     * A Handler made with no arguments binds to the looper of the thread that creates the
     * fragment, so searchByKeyword runs on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEARCH) {
                searchByKeyword();
            }
        }
    };

    /**
     * An empty keyword never searches. With bit 1, tab position 0 (or no tabs) maps to ALL, 1 to
     * INTERNAL, and any other value to EXTERNAL. With bits 2 and 4, the Internal and Clients tabs
     * pick INTERNAL or EXTERNAL.
     */
    private void searchByKeyword() {
        Log.i(TAG, "searchByKeyword keyword = " + keyword);
        if (presenter == null || TextUtils.isEmpty(keyword))
            return;
        ContactFilter.ContactType type = ContactType.ALL;
        if ((contactType & 1) != 0) {
            if (tabLayout.getSelectedTabPosition() <= 0)
                type = ContactType.ALL;
            else if (tabLayout.getSelectedTabPosition() == 1)
                type = ContactType.INTERNAL;
            else
                type = ContactType.EXTERNAL;
        } else if ((contactType & 2) != 0 && (contactType & 4) == 0) {
            type = ContactType.INTERNAL;
        } else if ((contactType & 2) == 0 && (contactType & 4) != 0) {
            type = ContactType.EXTERNAL;
        } else if (tabLayout.getSelectedTabPosition() == 0) {
            type = ContactType.INTERNAL;
        } else if (tabLayout.getSelectedTabPosition() == 1) {
            type = ContactType.EXTERNAL;
        } else {
            type = ContactType.ALL;
        }
        presenter.searchContacts(keyword, type);

    }

    @Override
    public void showCollaborators(List<? extends Contact> data) {
        Log.i(TAG, "suggested data size==" + (data != null ? data.size() : 0));
        List<ItemHolder> holders = new ArrayList<ItemHolder>();
        if (data != null && !data.isEmpty()) {

            for (Contact contact : data) {
                holders.add(ItemHolder.wrap(contact));
            }
        }
        setSearchResults(holders);
        if (adapter != null) {
            adapter.setSuggestedContacts(holders);
            adapter.rebuildDisplayList();
        }
        if (adapter != null && adapter.getItemCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(ItemHolder item) {
        openProfile(item.getItem());
    }

    /**
     * Despite its name, this only swaps the empty-state texts between search and browse wording;
     * visibility is set elsewhere.
     */
    public void setNoDataVisible(boolean searchModel) {
        if (searchModel) {
            noDataView.setTitle(AppConfig.getString(R.string.No_Matches_Found));
            noDataView.setInfo(AppConfig.getString(R.string.There_are_no_users_with_the_name_or_email_address_you_ve_provided));
        } else {
            noDataView.setTitle(AppConfig.getString(R.string.Add_Contacts));
            noDataView.setInfo(AppConfig.getString(R.string.Click_to_invite_clients));
        }
    }

    @Override
    public void addMembers(List<Contact> beans) {
        List<ItemHolder> holders = new ArrayList<ItemHolder>();
        if (beans != null && !beans.isEmpty()) {

            for (Contact contact : beans) {
                holders.add(ItemHolder.wrap(contact));
            }
        }
        setSearchResults(holders);
        if (adapter != null) {
            adapter.addSuggestedContacts(holders);
        }
    }

    @Override
    public void clearMembers(List<Contact> data) {
        if (adapter != null)
            adapter.refresh();
    }

    @Override
    public void removeMembers(List<Contact> beans) {
        List<ItemHolder> holders = new ArrayList<ItemHolder>();
        if (beans != null && !beans.isEmpty()) {

            for (Contact contact : beans) {
                holders.add(ItemHolder.wrap(contact));
            }
        }
        if (adapter != null)
            adapter.removeSuggestedContacts(holders);
    }

    @Override
    public void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void appendContacts(List<? extends Contact> contacts) {
        List<ItemHolder> holders = new ArrayList<ItemHolder>();

        if (contacts != null && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                holders.add(ItemHolder.wrap(contact));
            }
        }
        setSearchResults(holders);

        if (adapter != null) {
            adapter.addContacts(holders);
        }

    }

    @Override
    public void removeContacts(List<? extends Contact> contacts) {
        List<ItemHolder> holders = new ArrayList<ItemHolder>();
        if (contacts != null && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                holders.add(ItemHolder.wrap(contact));
            }
        }

        if (adapter != null) {
            adapter.removeContacts(holders);
        }
    }

    @Override
    public void refreshContacts(List<? extends Contact> contacts) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
