/*
 * Keeps the user's scheduled meets in an id-keyed map fed by one server subscription, and turns
 * that map into the day strip and meet list of the attached view. loadMeets opens the
 * subscription. Its first response rebuilds the map and lays everything out through showMeets;
 * later updates are sorted into removed, added and updated meets and pushed to the view piece by
 * piece. pause drops the subscription, and resume or a later loadMeets opens a fresh one.
 * detachView keeps it open, so every callback checks for a view before touching it.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.util.DateKeyUtil;
import com.belrazo.binder.ui.vo.CalendarDayVO;
import com.belrazo.binder.ui.vo.MeetListItemVO;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The meetings tab: the user's scheduled meets, read from the user's board list and kept up to
 * date while the tab is shown, laid out as a strip of days (two weeks back to eight weeks ahead)
 * and a list of meets by day. It joins, starts, cancels and declines meets.
 */
public class MeetCalendarPresenterImpl implements MeetCalendarPresenter {
    private static final String TAG = "MeetCalendarPresenter";
    /**
     * The strip spans DAYS_BEFORE + DAYS_AFTER + 1 = 71 days: day 0 is 14 days before today and
     * day 70 is 56 days after it.
     */
    private static final int DAYS_BEFORE = 14, DAYS_AFTER = 56;

    private MeetCalendarView view;
    /**
     * Held as a day, not a moment; showMeets opens the list at the first meet starting at or after
     * it.
     */
    private Date selectedDate;
    /**
     * Meets by board id in arrival order; the subscription callbacks are its only writers, and
     * they fill it even while no view is attached.
     */
    private final Map<String, UserBinder> meets = new LinkedHashMap<>();
    /**
     * Id of the live subscription, also used as the request id of the timeline request; null means
     * none is open, which resume and loadMeets(true) test.
     */
    private String subscription;

    @Override
    public void initialize(Void data) {
        // Round-trips the current time through its day key so the selection starts as today
        // without a time of day.
        selectedDate = DateKeyUtil.parse(DateKeyUtil.format(AppConfig.getCurrentTime()));
    }

    @Override
    public void attachView(MeetCalendarView view) {
        this.view = view;
        // Opens a fresh subscription on every attach, since loadCacheOnly is false.
        loadMeets(false);
    }

    @Override
    public void detachView() {
        // The subscription stays open; callbacks keep updating meets and skip the view while this
        // is null.
        view = null;
    }

    @Override
    public void cleanup() {
        pause();
    }

    @Override
    public void resume() {
        // Reopens only after pause and only with a view to show into; an open subscription is left
        // alone.
        if (subscription == null && view != null) {
            loadMeets(false);
        }
    }

    @Override
    public void pause() {
        if (subscription != null) {
            BoardRequestClient.getSdk().unsubscribe(subscription);
            // Clearing the id marks that no subscription is open, so the next load subscribes
            // again.
            subscription = null;
        }
    }

    @Override
    public void onBecomeVisible() {
        if (view != null) {
            view.setActionBarTitle(AppConfig.getString(R.string.Meetings));
        }
        // Reuses the open subscription when there is one and just redraws from the held meets.
        loadMeets(true);
    }

    /** Reads the meets from the server (or lays out the ones held, with cacheOnly) and listens for changes. */
    @Override
    public void loadMeets(boolean loadCacheOnly) {
        // With a live subscription the held map is current, so a cache-only load only redraws;
        // without one, even a cache-only load goes to the server.
        if (loadCacheOnly && subscription != null) {
            showMeets();
            return;
        }
        // Closes any earlier subscription first so two listeners never feed the same map.
        pause();
        final Sdk sdk = BoardRequestClient.getSdk();
        // A new random id each time, shared by the listener and the request below so the server's
        // replies reach this listener.
        subscription = UUID.randomUUID().toString();
        sdk.subscribe(subscription, new Sdk.SubscribeListener() {
            @Override
            public void onResponse(Response response, String id) {
                // On failure the held meets stay as they were; only the refresh indicator is
                // hidden.
                if (!response.isSuccess()) {
                    Log.w(TAG, "loadMeets: {}", response.getErrorMessage());
                    if (view != null) {
                        view.hideRefreshing();
                    }
                    return;
                }
                // A full response replaces the map, so meets dropped on the server disappear here
                // too.
                meets.clear();
                for (PasswordPolicy entry : response.getContent().getList("boards")) {
                    UserBinder binder = binder(entry.getString("id"));
                    if (isShown(binder)) {
                        meets.put(binder.getId(), binder);
                    }
                }
                showMeets();
            }

            @Override
            public void onUpdate(Response response, String id) {
                // A missing boards list counts as an empty change set.
                List<PasswordPolicy> changes = response.getContent().getList("boards");
                List<UserBinder> added = new ArrayList<>(), updated = new ArrayList<>(), removed = new ArrayList<>();
                for (PasswordPolicy change : changes == null ? new ArrayList<PasswordPolicy>() : changes) {
                    UserBinder binder = binder(change.getString("id"));
                    boolean held = meets.containsKey(binder.getId());
                    // A deleted board and a board that stopped passing isShown are handled alike:
                    // removed if held, ignored otherwise.
                    if ("DELETE".equals(change.getString("operation")) || !isShown(binder)) {
                        if (held) {
                            removed.add(meets.remove(binder.getId()));
                        }
                    } else if (held) {
                        // A held meet keeps its map entry, and the view is told about that held
                        // instance.
                        updated.add(meets.get(binder.getId()));
                    } else {
                        meets.put(binder.getId(), binder);
                        added.add(binder);
                    }
                }
                // The map is already updated even with no view, so the next showMeets reflects
                // these changes.
                if (view != null) {
                    if (!removed.isEmpty()) {
                        view.removeMeets(removed);
                    }
                    if (!added.isEmpty()) {
                        // Only the added meets are sorted by start time before the view gets them.
                        view.addMeets(sorted(added));
                    }
                    if (!updated.isEmpty()) {
                        view.updateMeets(updated);
                    }
                }
            }
        });
        Request req = new Request("RETRIEVE_TIMELINE_V1");
        req.setRequestId(subscription);
        req.setOwnerId(sdk.getUserId());
        req.setSubscribe(true);
        sdk.send(req);
    }

    private static UserBinder binder(String boardId) {
        // A fresh UserBinder for the current user and the board, built for each entry of a
        // response.
        return new UserBinder(BoardRequestClient.getSdk().getUserId(), boardId);
    }

    /** A scheduled meet the user has not declined. */
    private static boolean isShown(UserBinder binder) {
        // A meet whose scheduled end time is zero or less is left out.
        return binder.isMeet() && binder.getScheduledEndTime() > 0 && binder.getStatus() != 20;
    }

    private List<UserBinder> sorted(Iterable<UserBinder> binders) {
        List<UserBinder> list = new ArrayList<>();
        for (UserBinder b : binders) {
            list.add(b);
        }
        // Ascending start time; Collections.sort is stable, so meets with the same start keep
        // their map order.
        Collections.sort(list, (a, b) -> Long.compare(BinderNameFormatter.getMeetStartTime(a), BinderNameFormatter.getMeetStartTime(b)));
        return list;
    }

    /** Lays out the day strip and the meet list, each at the selected day. */
    private void showMeets() {
        if (view == null) {
            return;
        }
        Map<String, Boolean> meetDays = new LinkedHashMap<>();
        List<MeetListItemVO> items = new ArrayList<>();
        int listIndex = -1;
        for (UserBinder meet : sorted(meets.values())) {
            long time = BinderNameFormatter.getMeetStartTime(meet);
            // Meets starting before the strip's first day or after getWindowEnd are dropped from
            // both the strip and the list.
            if (time < firstDay().getTime() || time > getWindowEnd()) {
                continue;
            }
            String key = DateKeyUtil.format(time);
            meetDays.put(key, true);
            // The list opens at the first meet, in start order, that starts at or after the
            // selected day; if none does, listIndex stays -1 and the list opens at row 0.
            if (listIndex < 0 && time >= selectedDate.getTime()) {
                listIndex = items.size();
            }
            items.add(new MeetListItemVO(DateKeyUtil.parse(key), key, meet));
        }
        List<CalendarDayVO> days = new ArrayList<>();
        int dayIndex = 0;
        Calendar day = Calendar.getInstance();
        day.setTime(firstDay());
        String selectedKey = DateKeyUtil.format(selectedDate.getTime());
        // i runs from 0 to 70 inclusive, one entry per day of the window; a selected day outside
        // the window leaves dayIndex at 0.
        for (int i = 0; i <= DAYS_BEFORE + DAYS_AFTER; i++) {
            String key = DateKeyUtil.format(day.getTimeInMillis());
            if (key.equals(selectedKey)) {
                dayIndex = i;
            }
            days.add(new CalendarDayVO(DateKeyUtil.parse(key), meetDays.containsKey(key)));
            // Calendar.add rolls over month and year ends, so the keys stay consecutive days.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        view.setCalendarItems(days, dayIndex);
        view.setMeetListItems(items, Math.max(listIndex, 0));
        view.hideRefreshing();
    }

    private Date firstDay() {
        Calendar c = Calendar.getInstance();
        c.setTime(DateKeyUtil.parse(DateKeyUtil.format(AppConfig.getCurrentTime())));
        // Today's day minus 14 days gives the first day of the strip.
        c.add(Calendar.DAY_OF_MONTH, -DAYS_BEFORE);
        return c.getTime();
    }

    /** The end of the last day the calendar shows; meets after it are left out. */
    @Override
    public long getWindowEnd() {
        Calendar c = Calendar.getInstance();
        c.setTime(firstDay());
        // Worked example: the first day plus 71 days is the start of the day after day 70, and one
        // millisecond less is the last instant of day 70.
        c.add(Calendar.DAY_OF_MONTH, DAYS_BEFORE + DAYS_AFTER + 1);
        return c.getTimeInMillis() - 1;
    }

    @Override
    public Date getSelectedDate() {
        return selectedDate;
    }

    @Override
    public void onDateSelected(Date date) {
        // Only stores the day; nothing is redrawn until the next showMeets.
        selectedDate = date;
    }

    /** Selects the meet's day in the strip and the list. */
    @Override
    public void selectMeet(UserBinder meet) {
        // The meet's start is reduced to its day so it matches how showMeets compares start times
        // against the selected day.
        selectedDate = DateKeyUtil.parse(DateKeyUtil.format(BinderNameFormatter.getMeetStartTime(meet)));
        if (view != null) {
            view.scrollToDate(selectedDate);
        }
    }

    /** Joins a live meet; a meet not yet started is started when the user may start it. */
    @Override
    public void joinMeet(final UserBinder meet) {
        // A started meet, or one the user may not start, is joined. startMeet sends a started meet
        // back here, and because both checks hinge on isMeetStarted the two never loop.
        if (!meet.isMeetStarted() && BinderNameFormatter.isStartable(meet)) {
            startMeet(meet);
            return;
        }
        // The success and failure callbacks reach the view only if it is still attached.
        MeetManager.getInstance().joinMeet(meet.getMeetSessionKey(), new MeetManager.JoinCallback() {
            @Override
            public void onJoined(String meetId) {
                if (view != null) {
                    view.showMeetScreen(meet);
                }
            }

            @Override
            public void onJoinFailed(int errorCode, String message) {
                Log.w(TAG, "joinMeet: {} {}", errorCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }

            @Override
            public void onJoinResult(MeetManager.MeetResult result) {
            }
        }, null);
    }

    @Override
    public void startMeet(final UserBinder meet) {
        // A meet already started is joined instead of being started again.
        if (meet.isMeetStarted()) {
            joinMeet(meet);
            return;
        }
        if (view != null) {
            view.showStartingProgress();
        }
        MeetManager.getInstance().startMeet(meet, null, new MeetManager.StartCallback() {
            @Override
            public void onStarted(String meetId) {
                if (view != null) {
                    view.hideProgress();
                    view.showMeetScreen(meet);
                }
            }

            @Override
            public void onStartFailed(int errorCode, String message) {
                Log.w(TAG, "startMeet: {} {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                    view.showError(message);
                }
            }
        }, null);
    }

    /** The owner cancels (deletes) the meet. */
    @Override
    public void cancelMeet(UserBinder meet) {
        // Sent with no host, so a success shows nothing; only a failure reaches the view.
        send("DELETE_MEET", meet, false, null);
    }

    /** Declines the invitation, then offers to leave the host a message. */
    @Override
    public void rejectMeet(UserBinder meet, final InviteesVO host) {
        // accept false declines, and passing the host makes a success show the leave-message hint.
        send("RESPOND_MEET", meet, false, host);
    }

    private void send(String command, UserBinder meet, boolean accept, final InviteesVO host) {
        Request req = new Request(command);
        req.setRequestId(UUID.randomUUID().toString());
        req.put("board_id", meet.getBoardId());
        req.put("accept", accept);
        // The reply is dropped when no view is attached. A failure shows the server's message, and
        // the hint follows only when a host was given.
        BoardRequestClient.getSdk().send(req, (response, id) -> {
            if (view == null) {
                return;
            }
            if (!response.isSuccess()) {
                view.showError(response.getErrorMessage());
            } else if (host != null) {
                view.showLeaveMessageHint(host);
            }
        });
    }
}
