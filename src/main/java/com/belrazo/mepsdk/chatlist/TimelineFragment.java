/*
 * Android fragment that shows the timeline of chats and meets and forwards user actions. onCreate
 * builds the presenter, the adapter and the filter list. onViewCreated wires the filter tabs, the
 * invitation banner and the list, then attaches the presenter, which drives the screen through the
 * View methods until onDestroyView detaches it; onDestroy releases the presenter. Row taps reach
 * the presenter directly or go through the ItemListener callback, and long presses on chat rows
 * open a context menu whose items use group 2017.
 */
package com.belrazo.mepsdk.chatlist;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseContentFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.color.ColorUtil;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.mepsdk.MepListener;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.contacts.InvitationFragment;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.mepsdk.domain.OpenChatSetting;
import com.belrazo.mepsdk.util.MeetUtils;
import com.belrazo.mepsdk.widget.MXRecyclerView;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TimelineFragment extends BaseContentFragment implements TimelineContract.View {

    private static final String TAG = TimelineFragment.class.getSimpleName();

    /**
     * Created in onCreate and attached only between onViewCreated and onDestroyView.
     */
    private TimelineContract.Presenter presenter;

    private TimelineAdapter adapter;

    private View invitationBanner;
    private TextView invitationSubtitle;
    private View placeholderView;
    private MXRecyclerView recyclerView;

    /**
     * Default ItemListener that the callback field starts with; it handles opening chats and
     * joining calls or meets.
     */
    private final ItemListener binderListener = new ItemListener() {
        @Override
        public void openChat(UserBinder binder) {
            new OpenChat(getActivity(), null).open(binder);
        }

        @Override
        public void onBinderAction(UserBinder binder) {
            // When a meet session is already running, a dialog is shown and nothing is joined.
            if (MeetSessionManager.isInMeet()) {
                MeetUtils.showUnableMeetDialog(true);
                return;
            }
            // The call flag decides the action: set joins the call, clear joins the meet.
            if (binder.isCallFlagSet()) {
                presenter.joinCall(binder);
            } else {
                presenter.joinMeet(binder);
            }
        }

        @Override
        public void onPositionSelected(int position) {
            // No op
        }
    };

    /**
     * Accept and decline go straight to the presenter, while chat opens and meet joins pass
     * through the callback.
     */
    private final TimelineAdapter.ClickListener clickListener = new TimelineAdapter.ClickListener() {
        @Override
        public void onChatClicked(ChatWrapper chat) {
            Log.d(getLogTag(), "onChatClicked, {}", chat);
            if (callback != null) {
                callback.openChat(chat.getBinder());
            }
        }

        @Override
        public void onMeetAcceptClicked(MeetWrapper meet) {
            Log.d(getLogTag(), "onMeetAcceptClicked, {}", meet);
            presenter.acceptMeet(meet);
        }

        @Override
        public void onMeetDeclineClicked(MeetWrapper meet) {
            Log.d(getLogTag(), "onMeetDeclineClicked, {}", meet);
            presenter.declineMeet(meet);
        }

        @Override
        public void onMeetJoinClicked(MeetWrapper meet) {
            Log.d(getLogTag(), "onMeetJoinClicked, {}", meet);
            if (callback != null) {
                callback.onBinderAction(meet.getBinder());
            }
        }

        @Override
        public void onMeetInfoClicked(MeetWrapper meet) {
            // Opens the meet details with this fragment as the host.
            MeetUtils.openMeetFromCalendar(getActivity(), TimelineFragment.this, meet.getBinder());
        }
    };

    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tab is mapped back to its filter by comparing label text, so labels must be
            // distinct; an unknown label falls back to allFilter.
            TimelineFilter filter = findFilter(tab.getText().toString());
            presenter.selectFilter(filter);
            Log.d(getLogTag(), "update filter with " + tab.getText());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // No op
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // No op
        }
    };

    /**
     * The three filters split items by isRestricted: All accepts every item, Internal accepts
     * unrestricted ones and Clients accepts restricted ones.
     */
    private final TimelineFilter allFilter = new TimelineFilter() {
        @Override
        public boolean matches(ChatListItem item) {
            return true;
        }

        @Override
        public String getLabel() {
            // Labels come from getString, so they can only be read while the fragment is attached
            // to a context.
            return getString(R.string.All);
        }
    };

    private final TimelineFilter internalFilter = new TimelineFilter() {
        @Override
        public boolean matches(ChatListItem item) {
            return !item.isRestricted();
        }

        @Override
        public String getLabel() {
            return getString(R.string.Internal);
        }
    };

    private final TimelineFilter clientsFilter = new TimelineFilter() {
        @Override
        public boolean matches(ChatListItem item) {
            return item.isRestricted();
        }

        @Override
        public String getLabel() {
            return getString(R.string.Clients);
        }
    };

    /**
     * The order of this list is the order in which the tabs are added.
     */
    private final List<TimelineFilter> filters = new ArrayList<>();

    static String getLogTag() {
        return TAG;
    }

    /**
     * @param savedInstanceState If the fragment is being re-created from a previous saved state, this
     *                           is the state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        presenter = new ChatListPresenterImpl();
        // The presenter must exist first because the adapter needs hasBinderFilters.
        adapter = new TimelineAdapter(AppConfig.getAppContext(), presenter.hasBinderFilters(), clickListener);

        // All is always first; Internal and Clients are added only when the presenter reports
        // binder filters.
        filters.add(allFilter);
        if (presenter.hasBinderFilters()) {
            filters.add(internalFilter);
            filters.add(clientsFilter);
        }

    }

    /**
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved instance
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_timeline, container, false);
    }

    /**
     * @param view               The View returned by onCreateView().
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated");

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.timeline_filter_tabs);
        if (presenter.hasBinderFilters()) {
            // In lite mode the tab bar is hidden, yet the tabs and their listener are still set
            // up.
            tabLayout.setVisibility(isLite() ? View.GONE : View.VISIBLE);
            for (TimelineFilter filter : filters) {
                tabLayout.addTab(tabLayout.newTab().setText(filter.getLabel()));
            }

            // set a listener to update filtered binder list.
            tabLayout.addOnTabSelectedListener(tabSelectedListener);

            int primaryColor = BrandingManager.getInstance().getPrimaryColor();
            // A ColorStateList uses the first state set that matches, so the selected state comes
            // before the empty catch-all; unselected tabs get the primary color adjusted by 0.15.
            tabLayout.setTabTextColors(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_selected},
                            new int[]{}
                    },
                    new int[]{
                            primaryColor,
                            ColorUtil.adjustColor(primaryColor, 0.15f) // Inactive color
                    }
            ));
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        invitationBanner = view.findViewById(R.id.timeline_invitation_banner);
        invitationBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils2.showFragment(getActivity(),
                        ActivityRouter.getContainerActivity(8),
                        InvitationFragment.class.getName(), null, InvitationFragment.TAG);
            }
        });
        invitationSubtitle = (TextView) view.findViewById(R.id.timeline_invitation_subtitle);

        placeholderView = view.findViewById(R.id.timeline_placeholder);
        recyclerView = (MXRecyclerView) view.findViewById(R.id.timeline_binder_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Registers this fragment to build the context menu when a row in the list is
        // long-pressed.
        recyclerView.setOnCreateContextMenuListener(this);

        // Attached last, so every view field that the View methods use is already set when the
        // presenter starts calling them.
        presenter.attachView(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");

        // Mirrors attachView; the presenter itself lives until onDestroy, so it spans view
        // re-creation.
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The menu position picks the item, and meet rows get no menu at all.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        ChatListItem item = adapter.getItem(info.position);
        if (item.isMeet()) {
            return;
        }

        ChatWrapper chat = (ChatWrapper) item;

        SpannableString title = new SpannableString(chat.getDisplayName());
        title.setSpan(new ForegroundColorSpan(BrandingManager.getInstance().getTitleTextColor()), 0, title.length(), 0);
        menu.setHeaderTitle(title);

        // Mark as read appears only when there are unread items, and Settings always appears;
        // their ids 100 and 400 must match the cases in onContextItemSelected.
        if (chat.getUnreadCount() > 0) {
            menu.add(2017, 100, Menu.NONE, R.string.Mark_As_Read);
        }
        menu.add(2017, 400, Menu.NONE, R.string.Settings);

        // Highlights the long-pressed row; refreshMenu clears this selection again.
        adapter.setSelectedPosition(info.position);
        adapter.notifyItemChanged(info.position);
    }

    /**
     * The menu argument is not used; the method only clears the row highlight and skips that when
     * no adapter exists yet.
     */
    public void refreshMenu(Menu menu) {

        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Group 2017 marks items built by this fragment; any other group goes to the superclass.
        if (item.getGroupId() != 2017) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ChatWrapper chat = (ChatWrapper) adapter.getItem(info.position);

        switch (item.getItemId()) {
            case 100:
                presenter.markAsRead(chat);
                return true;
            case 200:
                presenter.starChat(chat);
                return true;
            case 300:
                presenter.unstarChat(chat);
                return true;
            case 400:
                openBinderSettings(chat.getBinder());
                return true;
        }

        // Ids in group 2017 that match no case are still reported as handled.
        return true;
    }

    @Override
    public void showItems(List<ChatListItem> items) {
        // When the list is empty, the placeholder is shown and the adapter keeps its previous
        // items, hidden.
        if (items.isEmpty()) {
            placeholderView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            placeholderView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(int position) {
        if (callback != null) {
            callback.onPositionSelected(position);
        }
    }

    public interface ItemListener {
        void onPositionSelected(int position);

        void openChat(UserBinder binder);

        void onBinderAction(UserBinder binder);
    }

    /**
     * Field initializers run in textual order, and binderListener is declared above, so callback
     * is non-null from construction.
     */
    private ItemListener callback = binderListener;

    @Override
    public void showAlert(String error) {
        // The alert is shown with the application context rather than the activity.
        MXAlertDialog.showAlert(AppConfig.getAppContext(), error, null);
    }

    @Override
    public void openMeet(Meet meet, Bundle muteOption) {
        Navigator.startMeet(getActivity(), meet, muteOption);
    }

    private void openBinderSettings(UserBinder binder) {
        new OpenChatSetting(getContext(), null).execute(binder);
    }

    private TimelineFilter findFilter(String label) {
        for (TimelineFilter filter : filters) {
            if (label.equals(filter.getLabel())) {
                return filter;
            }
        }
        return allFilter;
    }

    @Override
    public void openBinder(String binderId) {
        Bundle binderOption = new Bundle();
        binderOption.putString("binder_id", binderId);
        Navigator.open(getContext(), binderOption);
    }

    @Override
    public void showInvitationCount(int count) {
        invitationBanner.setVisibility(View.VISIBLE);
        // The count both picks the plural form and fills the format, so 1 and 3 can produce
        // different wording.
        invitationSubtitle.setText(
                getResources().getQuantityString(R.plurals.Invitations_to_Send, count, count));
    }

    @Override
    public void hideInvitationBanner() {
        invitationBanner.setVisibility(View.GONE);
    }

    /** Hands the count to the host, which may badge the conversations tab with it. */
    @Override
    public void showUnreadCount(int count) {
        // The count reaches the host only if the activity implements the listener; a detached
        // fragment has a null activity, which fails instanceof, so the count is dropped.
        if (getActivity() instanceof MepListener.UnreadCountListener) {
            ((MepListener.UnreadCountListener) getActivity()).onUnreadCountChanged(count);
        }
    }

    private boolean isLite() {
        // Lite mode is read from the "is_lite" argument; without arguments it is false.
        if (getArguments() == null) {
            return false;
        }

        return getArguments().getBoolean("is_lite", false);
    }

}
