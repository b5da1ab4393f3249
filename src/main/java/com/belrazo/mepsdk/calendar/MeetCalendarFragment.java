/*
 * Shows meets in two linked views: a calendar of days and a list of meets grouped under sticky day
 * headers. A presenter is created in onCreate, attached once the views exist in initViews,
 * detached in onDestroyView and cleaned up in onDestroy. The presenter replaces whole lists
 * through setCalendarItems and setMeetListItems and applies single-meet changes through addMeets,
 * updateMeets and removeMeets. The fragment reports day choices back through onDateSelected. The
 * flags calendarUserActive and listUserActive record which view the user last touched, so that
 * only a selection made in that view moves the other one and the two do not keep re-selecting each
 * other.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.RecordResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseContentFragment;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.util.DateKeyUtil;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.CalendarDayVO;
import com.belrazo.binder.ui.vo.MeetListItemVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.ContactManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.PrivateChatCreator;
import com.belrazo.mepsdk.util.MeetUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

/**
 * Fragment of Calendar view
 */
public class MeetCalendarFragment extends BaseContentFragment implements View.OnClickListener, CalendarView.ViewHolderInterface, CalendarView.Listener, MeetCalendarView {
    private static final String TAG = "MeetCalendarFragment";
    /**
     * Id of the only menu item this fragment adds; onOptionsItemSelected compares against it and
     * passes every other id to the superclass.
     */
    private static final int MENU_SCHEDULE = 1;

    private MeetCalendarPresenter presenter;

    private PopupWindow popupWindow;

    private CalendarView calendarView;
    private RecyclerView meetList;
    private View emptyView;
    private MeetListAdapter adapter;
    /**
     * Rebuilt on each setMeetListItems call; the previous instance is kept here so it can be
     * removed first and headers are not drawn twice.
     */
    private com.gavin.com.library.PowerfulStickyDecoration headerDecoration;
    private RecyclerView.AdapterDataObserver dataObserver;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Guards for the one-time scroll to the selected date after layout; each is reset to false
     * when its view gets a new full list.
     */
    private boolean calendarInitialized = false;
    private boolean listInitialized = false;

    /**
     * Which view the user touched last; both start false, so no selection syncing happens until
     * the user touches one of them, and every touch sets one flag and clears the other.
     */
    private boolean calendarUserActive = false;
    private boolean listUserActive = false;

    /**
     * Sizes measured lazily from the calendar's width and resources; 0 means not measured yet, and
     * a getter keeps retrying while the value is still 0.
     */
    private int dayColumnCount = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;

    /**
     * -1 never equals a real position, so the first settled scroll after a reset always reports
     * its first visible row.
     */
    private int lastFirstVisiblePosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MeetCalendarPresenterImpl();
        presenter.initialize(null);
        setHasOptionsMenu(true);

        // Paired with Icepick.saveInstanceState in onSaveInstanceState.
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Runs after onDestroyView has already detached the presenter from the view.
            presenter.cleanup();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(Menu.NONE, MENU_SCHEDULE, Menu.NONE, R.string.Schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /** Schedule opens the schedule form for the selected day. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_SCHEDULE) {
            return super.onOptionsItemSelected(item);
        }
        Bundle args = new Bundle();
        // Uses the presenter's selected date, or the current time when there is no presenter,
        // passed as epoch milliseconds.
        args.putLong("schedule_time", getSelectedDate().getTime());
        ViewUtils2.showFragment(getActivity(), ActivityRouter.getContainerActivity(8), ScheduleMeetFragment.class.getName(), args, ScheduleMeetFragment.TAG);
        return true;
    }

    @Override
    public void onDestroyView() {
        // Detached before super.onDestroyView so the presenter is let go before the views it was
        // attached with in initViews are torn down.
        if (presenter != null)
            presenter.detachView();

        popupWindow = null;

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls look up views inside
        // it.
        super.setContentView(R.layout.fragment_meet_list);
        initViews();
    }

    /**
     * The presenter is attached last, so that if attachView pushes data straight away, the
     * calendar, list, adapter and refresh layout already exist.
     */
    private void initViews() {
        calendarView = (CalendarView) findViewById(R.id.list_calendar);
        calendarView.setViewHolderInterface(this);
        calendarView.setListener(this);

        emptyView = findViewById(R.id.empty);

        meetList = (RecyclerView)findViewById(R.id.list_meet);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        meetList.setLayoutManager(layoutManager);
        meetList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A touch on the list makes the list the active source, so its settled scrolls
                // move the calendar; returning false leaves the touch to the RecyclerView for
                // scrolling.
                listUserActive = true;
                calendarUserActive = false;
                return false;
            }
        });
        meetList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });

        adapter = new MeetListAdapter(getActivity(), this);
        meetList.setAdapter(adapter);
        // When a scroll settles on a new first visible row, that row is treated as a header
        // selection. Example: settling on row 5 after row 0 calls onHeaderSelected(5); settling on
        // row 5 again calls nothing.
        meetList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm instanceof LinearLayoutManager) {
                        int firstVisiblePosition = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
                        if (firstVisiblePosition != lastFirstVisiblePosition) {
                            lastFirstVisiblePosition = firstVisiblePosition;
                            onHeaderSelected(lastFirstVisiblePosition);
                        }
                    }
                }
            }
        });

        // Every change, insert or remove re-evaluates whether the empty view is shown.
        dataObserver = new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                updateEmptyView();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmptyView();
            }
        };
        adapter.registerAdapterDataObserver(dataObserver);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (presenter != null) {
                    // On pull to refresh, the first calendar day is selected first, then meets are
                    // reloaded with loadCacheOnly set to false. The first-day step is skipped when
                    // the calendar has no data.
                    if (calendarView != null && calendarView.getDataList() != null && !calendarView.getDataList().isEmpty()) {
                        presenter.onDateSelected(((CalendarDayVO) calendarView.getDataList().get(0)).getDate());
                    }
                    presenter.loadMeets(false);
                }
            }
        });
        refreshLayout.setColorSchemeResources(R.color.light_blue,
                R.color.holo_green_light,
                R.color.holo_orange_light,
                R.color.holo_purple);

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void setMeetListItems(List<MeetListItemVO> items, int selectIndex) {
        // Reset so that the first settled scroll on the new list reports its first row even when
        // that row index equals the old one.
        lastFirstVisiblePosition = -1;
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (headerDecoration != null) {
            meetList.removeItemDecoration(headerDecoration);
        }
        headerDecoration = com.gavin.com.library.PowerfulStickyDecoration.Builder.init(new com.gavin.com.library.listener.PowerGroupListener() {
            @Override
            public String getGroupName(int position) {
                // Rows whose items share a day key share one sticky header; positions outside the
                // adapter give no group.
                if (adapter.getItemCount() > position && position >= 0) {
                    return adapter.getItem(position).getDayKey();
                }
                return null;
            }

            @Override
            public View getGroupView(int position) {
                if (adapter.getItemCount() > position && position >= 0) {
                    // The header is bound to the list's current width and 30 dp of height,
                    // converted to pixels below.
                    int width = meetList.getWidth();
                    View view = getActivity().getLayoutInflater().inflate(R.layout.mx_meet_list_item_header, null, false);
                    new MeetListHeaderBinder(getActivity()).bind(view, adapter.getItem(position), width);
                    return view;
                }
                return null;
            }
        }).setGroupHeight(ViewUtils2.dip2px(getActivity(), 30.0F)).build();
        meetList.addItemDecoration(headerDecoration);

        adapter.setItems(items);
        adapter.refresh();

        // The index is only stored as a tag; the scroll below uses the presenter's selected date
        // instead.
        meetList.setTag(selectIndex);
        // Only the first layout after listInitialized becomes true scrolls to the selected date.
        // It is reset here so each new list scrolls to the selected date once.
        listInitialized = false;
        meetList.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first callback, so the scroll runs
                        // once per call after the new rows have been laid out and their positions
                        // exist.
                        meetList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        if (!listInitialized) {
                            scrollListTo(presenter.getSelectedDate());
                            listInitialized = true;
                        }
                    }
                }
        );
    }

    @Override
    public void updateMeetListItems(final List<MeetListItemVO> items, final int newDataCount) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        // Update adapter data
        if (adapter != null) {
            adapter.appendItems(items, newDataCount);
            adapter.notifyDataSetChanged();
        }
    }

    private void scrollListTo(Date selectedDate) {
        if (adapter != null && presenter != null) {
            // A position outside 0..itemCount-1, for example -1, leads to no scroll; offset 0 puts
            // the matching row at the top. The cast holds because initViews installed a
            // LinearLayoutManager.
            int listIndex = adapter.getPosition(selectedDate);
            if (listIndex >= 0 && listIndex < adapter.getItemCount()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) meetList.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(listIndex, 0);
            }
        }
    }

    @Override
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addMeets(List<UserBinder> meets) {
        // Meets starting after the presenter's current time are skipped.
        for (UserBinder meet : meets) {
            long meetTime = BinderNameFormatter.getMeetStartTime(meet);
            // The test is strictly greater, so a meet starting exactly at getWindowEnd() is still
            // added, while one a minute later is skipped.
            if (meetTime > presenter.getWindowEnd()) {
                // future meets, skip them
                continue;
            }
            // The start time is turned into a day key and parsed back, so date is the value of
            // that key; the calendar and list are matched on it.
            String internalDate = DateKeyUtil.format(meetTime);
            Date date = DateKeyUtil.parse(internalDate);

            // Add new date item to calendar
            if(calendarView != null) {
                boolean added = false;
                List<CalendarDayVO> dataList = calendarView.getDataList();
                for (int i = 0; i < dataList.size(); i++) {
                    CalendarDayVO vo = dataList.get(i);
                    // Days are compared by formatted key rather than Date equality, so two
                    // different times that give the same key match the same calendar day.
                    if (vo.getDate() != null && TextUtils.equals(DateKeyUtil.format(vo.getDate().getTime()), DateKeyUtil.format(date.getTime()))) {
                        vo.setHasMeet(true);
                        added = true;
                        break;
                    }
                }
                // could not find same date in calendar list, add it.
                if(!added) {
                    CalendarDayVO vo = new CalendarDayVO(date, true);
                    calendarView.addItem(vo, false);
                }
            }

            // Add new date item to list
            if (adapter != null) {
                MeetListItemVO vo = new MeetListItemVO(date, internalDate, meet);
                adapter.addItem(vo, false);
            }
        }

        if (calendarView != null) {
            calendarView.notifyItemsAdded();
        }
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void updateMeets(List<UserBinder> meets) {
        if (meets != null) {
            for (UserBinder meet : meets) {
                long meetTime = BinderNameFormatter.getMeetStartTime(meet);
                if (meetTime > presenter.getWindowEnd()) {
                    // future meets, skip them
                    continue;
                }
                String internalDate = DateKeyUtil.format(meetTime);
                Date date = DateKeyUtil.parse(internalDate);

                // Update data in list
                String groupDate = null;
                if (adapter != null) {
                    // updateItem's returned key, when non-empty, is the day removed from the
                    // calendar below.
                    groupDate = adapter.updateItem(meet, false);
                }

                if (groupDate != null && groupDate.length() > 0) {
                    // Remove that date from calendar, except today
                    if(!TextUtils.equals(groupDate, DateKeyUtil.format(new Date().getTime())) && calendarView != null) {
                        calendarView.removeItem(groupDate, false);
                    }
                }

                // Add updated date item to calendar if it's new added.
                if(calendarView != null) {
                    boolean replaced = false;
                    List<CalendarDayVO> dataList = calendarView.getDataList();
                    if(dataList != null){
                        for (int i = 0; i < dataList.size(); i++) {
                            CalendarDayVO vo = dataList.get(i);
                            if (vo.getDate() != null && TextUtils.equals(DateKeyUtil.format(vo.getDate().getTime()), DateKeyUtil.format(date.getTime()))) {
                                vo.setHasMeet(true);
                                replaced = true;
                                break;
                            }
                        }
                    }
                    // could not find same date in calendar list, add it.
                    if(!replaced) {
                        CalendarDayVO vo = new CalendarDayVO(date, true);
                        calendarView.addItem(vo, false);
                    }
                }
            }
        }
        if (calendarView != null) {
            calendarView.notifyItemsChanged();
        }
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void removeMeets(List<UserBinder> meets) {
        for (UserBinder meet : meets) {
            long meetTime = BinderNameFormatter.getMeetStartTime(meet);
            if (meetTime > presenter.getWindowEnd()) {
                // future meets, skip them
                continue;
            }

            // Remove deleted item from list
            String groupDate = null;
            if (adapter != null) {
                groupDate = adapter.removeItem(meet, false);
            }

            if (groupDate != null && groupDate.length() > 0) {
                // Remove that date from calendar, except today
                if(!TextUtils.equals(groupDate, DateKeyUtil.format(new Date().getTime())) && calendarView != null) {
                    calendarView.removeItem(groupDate, false);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (calendarView != null) {
            calendarView.notifyItemsChanged();
        }
    }

    @Override
    public void setCalendarItems(final List<CalendarDayVO> listDays, final int selectedIndex) {
        // listDays must be non-null for this log and mutable, since padding cells are appended to
        // it below.
        Log.d(TAG, "setCalendarListItems listDays = " + listDays.size() + " / position = " + selectedIndex);
        calendarView.setTag(selectedIndex);
        // Posted so it runs after the calendar has been laid out and has a width, which
        // getDayColumnCount needs for its measurement.
        calendarView.post(new Runnable() {
            @Override
            public void run() {
                // Append empty items at the end of the calendar list
                for(int i = 0; i < getDayColumnCount() - 1; i++) {
                    listDays.add(new CalendarDayVO(true));
                }
                calendarView.setDatas(listDays);

                // Reset for every new list so the layout listener below scrolls to the selected
                // date once more.
                calendarInitialized = false;
                calendarView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                calendarView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                if (!calendarInitialized) {
                                    scrollCalendarTo(presenter.getSelectedDate());
                                    calendarInitialized = true;
                                }
                            }
                        }
                );
            }
        });

    }

    @Override
    public void updateCalendarItems(List<CalendarDayVO> listDays, int selectedIndex) {
        if (calendarView != null) {
            calendarView.updateItems(listDays, selectedIndex);
        }
    }

    private void scrollCalendarTo(Date selectedDate) {
        if (presenter == null || calendarView == null) {
            return;
        }

        calendarView.scrollToDate(selectedDate);
    }

    /**
     * Integer division floors the count. Example: a 1080 px calendar with 144 px items gives 7
     * columns. While the width is 0 the result stays 0 and is measured again on the next call.
     */
    private int getDayColumnCount() {
        if (dayColumnCount == 0 && isAdded()) {
            dayColumnCount = calendarView.getWidth() / getResources().getDimensionPixelSize(R.dimen.calendar_list_item_width);
        }
        return dayColumnCount;
    }

    /**
     * Splits the width evenly over the columns: 1080 / 7 gives 154 px. With no columns measured, a
     * cell takes the full width.
     */
    private int getCellWidth() {
        if (cellWidth == 0 && isAdded()) {
            int calendarWidth = calendarView.getWidth();
            if (getDayColumnCount() != 0) {
                cellWidth = calendarWidth / getDayColumnCount();
            } else {
                cellWidth = calendarWidth;
            }
        }
        return cellWidth;
    }

    private int getCellHeight() {
        if (cellHeight == 0 && isAdded()) {
            cellHeight = getResources().getDimensionPixelSize(R.dimen.calendar_list_item_height);
        }
        return cellHeight;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.meet_list_item_root_layout == id) {
            // Open the meet binder
            UserBinder meet = (UserBinder)v.getTag();
            openMeet(meet);
        } else if (R.id.btn_action == id) {
            // Action button clicked
            MeetViewHolder.ActionTag tag = (MeetViewHolder.ActionTag)v.getTag();
            handleAction(tag);

        } else if(R.id.tv_play == id || R.id.iv_play == id) {
            // Play recording clicked
            MeetViewHolder.ActionTag tag = (MeetViewHolder.ActionTag)v.getTag();
            openMeetBinder(tag);

        } else if (R.id.btn_reject == id) {
            UserBinder meet = (UserBinder)v.getTag();

            // The reject invitees name the board owner by unique id when one is set and otherwise
            // by email. With no owner, an empty InviteesVO is still passed to rejectMeet.
            InviteesVO vo = new InviteesVO();

            Member member = meet.getBoardInfo().getOwner();
            if (member != null) {
                if (!TextUtils.isEmpty(member.getUniqueId())) {
                    List<String> list = new ArrayList<String>();
                    list.add(member.getUniqueId());
                    vo.setUniqueIds(list);
                } else {
                    List<String> list = new ArrayList<String>();
                    list.add(member.getEmail());
                    vo.setEmails(list);
                }
            }
            if (presenter != null) {
                presenter.rejectMeet(meet, vo);
            }

        }
    }

    public void openMeet(UserBinder meet) {
        MeetUtils.openMeetFromCalendar(getActivity(), this, meet);
    }

    private void handleAction(MeetViewHolder.ActionTag vo) {
        // A click whose view has no tag does nothing.
        if (vo == null) {
            return;
        }
        switch (vo.action) {
            case MeetViewHolder.ACTION_SELECT:
                if (presenter != null) {
                    presenter.selectMeet(vo.meet);
                }
                break;

            case MeetViewHolder.ACTION_JOIN:
                // Join the meeting
                UserBinder meet = vo.meet;
                if (meet != null) {
                    // Meets with the call flag set go through the phone-call check in
                    // startOrJoinCall; others are joined through the presenter.
                    if (meet.isCallFlagSet()) {
                        startOrJoinCall(meet);
                    } else {
                        if (presenter != null) {
                            presenter.joinMeet(vo.meet);
                        }
                    }
                }
                break;
            case MeetViewHolder.ACTION_WEB:
                ViewUtils2.openWebMeet();
                break;
            case MeetViewHolder.ACTION_CANCEL:
                // Cancel the meeting
                if (presenter != null) {
                    presenter.cancelMeet(vo.meet);
                }
                break;
        }
    }

    /**
     * Open the meeting binder when select item which has play flag
     */
    private void openMeetBinder(MeetViewHolder.ActionTag vo) {
        if (vo == null || vo.meet == null)
            return;

        // Opens the binder named by the recording resource, not the meet itself; nothing happens
        // without a resource or with an empty binder id.
        RecordResource rr = vo.meet.getMeetRecordResource();
        if (rr != null) {
            String id = rr.getBinderId();
            if (!TextUtils.isEmpty(id)) {
                ViewUtils2.openBinder(AppConfig.getContext(), id);
            }
        }
    }

    /**
     * Falls back to the current time when no presenter exists.
     */
    public Date getSelectedDate() {
        if (presenter != null) {
            return presenter.getSelectedDate();
        }
        return new Date();
    }

    @Override
    public void openBinder(String binderId) {
        Bundle arguments = new Bundle();
        arguments.putString("binder_id", binderId);
        Navigator.openBinder(getContext(), arguments);
    }

    @Override
    public void showLeaveMessageHint(final InviteesVO invitees) {
        MXAlertDialog.showConfirm(getActivity(), null, getActivity().getString(R.string.do_you_want_to_leave_a_message_for_the_host),
                R.string.OK, R.string.Cancel, new MXAlertDialog.ActionListener() {
                    @Override
                    public void onPositive() {
                        messageHost(invitees);
                    }

                    @Override
                    public void onNegative() {
                    }
                });
    }

    /** Opens the private chat with the host, the contact the invitees name by unique id or email. */
    private void messageHost(InviteesVO host) {
        ContactManager contactManager = BelrazoCore.getInstance().getContactManager();
        // Contacts and relations are merged into a new list; the first contact whose unique id or
        // email is named by the invitees gets a private chat, and the loop returns right after
        // starting it.
        List<Contact> contacts = new ArrayList<Contact>(contactManager.getContacts());
        contacts.addAll(contactManager.getRelations());
        for (Contact contact : contacts) {
            if ((host.getUniqueIds() != null && host.getUniqueIds().contains(contact.getUniqueId()))
                    || (host.getEmails() != null && host.getEmails().contains(contact.getEmail()))) {
                new PrivateChatCreator(new ApiCallback<String>() {
                    @Override
                    public void onCompleted(String chatId) {
                        openBinder(chatId);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showError(message);
                    }
                }).start(contact);
                return;
            }
        }
        Log.w(TAG, "messageHost: the host is not among the contacts");
    }

    @Override
    public CalendarListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.mx_calendar_list_item_2, parent, false);
        return new CalendarItemViewHolder(getActivity(), view, getCellWidth(), getCellHeight(), new CalendarItemViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (calendarView != null) {
                    listUserActive = false;
                    calendarUserActive = true;
                    calendarView.setSelection(position);
                }
            }
        });
    }

    @Override
    public void onItemSelected(int position) {
        if (presenter != null && calendarUserActive) {
            Log.d(TAG, "onItemSelect position = " + position);
            CalendarDayVO curMonthDateVO = (CalendarDayVO) calendarView.getDataList().get(position);
            if (curMonthDateVO != null) {
                Date date = curMonthDateVO.getDate();
                if (date != null) {
                    scrollListTo(date);
                    presenter.onDateSelected(date);
                }
            }
        }
    }

    @Override
    public void onCalendarTouch(View v, MotionEvent event) {
        listUserActive = false;
        calendarUserActive = true;
    }

    /**
     * To handle sticky header selection
     */
    public void onHeaderSelected(int position) {
        if (presenter != null && listUserActive) {
            Log.d(TAG, "onHeaderSelect position = " + position);
            if (adapter != null) {
                MeetListItemVO vo = adapter.getItem(position);
                if (vo != null) {
                    Date date = vo.getDate();
                    scrollCalendarTo(date);
                    presenter.onDateSelected(date);
                }
            }
        }
    }

    @Override
    public void setActionBarTitle(String title) {
        getActivity().setTitle(title);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode ==  133) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                boolean isStart = data.getBooleanExtra("join_meer_flag", false);
                if (presenter != null) {
                    Parcelable parcelable = b.getParcelable("arg_meet_from_calendar");
                    UserBinderVO vo = (UserBinderVO) Parcels.unwrap(parcelable);
                    if (vo != null) {
                        if (isStart) {
                            UserBinder meet = vo.getUserBinder();
                            if (meet.isCallFlagSet()) {
                                startOrJoinCall(meet);
                            } else {
                                presenter.joinMeet(vo.getUserBinder());
                            }
                        } else {
                            presenter.selectMeet(vo.getUserBinder());
                        }
                    }
                }

            }
        }
    }

    @Override
    public void showStartingProgress() {
        ProgressHelper.show(getActivity(), AppConfig.getString(R.string.Starting));
    }

    /**
     * Display empty view
     */
    private void updateEmptyView()
    {
        if (emptyView != null && adapter != null) {
            boolean isEmpty = adapter.isEmpty();
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    private void startOrJoinCall(UserBinder meet) {
        // While the system reports a phone call, an alert is shown and the presenter is not asked
        // to start the meet.
        if (KeyboardUtil.isInPhoneCall(AppConfig.getContext())) {
            Log.w(TAG,"startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showAlert(AppConfig.getContext(), AppConfig.getString(R.string.Unable_to_access_microphone), null);
            return;
        }
        presenter.startMeet(meet);
    }

    @Override
    public void showMeetScreen(UserBinder meet) {
        if (meet != null) {
            Bundle args = new Bundle();
            // The meet's current member is wrapped as the peer user for the meet screen.
            args.putParcelable("call_peer_user", new UserImpl(meet.getCurrentMember()));
            Navigator.startMeet(getContext(), new MeetImpl(meet), args);
        }
    }
    @Override
    public void hideRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void scrollToDate(Date date) {
        scrollCalendarTo(date);
        scrollListTo(date);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && presenter != null) {
            // Notifies the presenter each time the fragment becomes visible to the user, provided
            // onCreate has already created it.
            presenter.onBecomeVisible();
        }
    }
}
