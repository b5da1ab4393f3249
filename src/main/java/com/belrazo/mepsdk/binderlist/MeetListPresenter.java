/*
 * Keeps three lists of binders for a meet screen: ongoing meets, relation binders (held in
 * scheduledMeets) and binders visible in the list (held in ProjectMeets). It fills them from a
 * full binder fetch and from repository change events, then sorts each list, cuts it to three
 * shown entries plus an overflow count and unread total, and pushes the result to the attached
 * view. It also forwards MeetSource meet events to the view after dropping instant meets, starts
 * or joins meets and audio calls through MeetManager, applies presence updates, and reports
 * transaction counts and processing progress. The calls must come in order: initialize creates the
 * sources, attachView fetches data and subscribes, detachView only clears the view, and cleanup
 * releases the sources and removes the listeners. Callbacks can arrive after detachView, so every
 * view call checks view for null first.
 */
package com.belrazo.mepsdk.binderlist;

import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.api.MeetSource;
import com.belrazo.binder.model.api.MeetSourceImpl;
import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.api.RelationService;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.flow.transaction.action.TransactionActionProcessor;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.util.ConnectionMonitor;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.binder.ui.util.MeetStateUtil;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.mepsdk.MeetSdkConfig;
import com.belrazo.mepsdk.util.TransactionUtils;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the listener for binder, meet, relation, role, presence, transaction-cache and
 * processing events, so one instance takes part in many subscriptions at once. cleanup is the
 * place that undoes them.
 */
public class MeetListPresenter implements ChatContract.ChatView, ProfileInteractor.RoleListener,
        BinderEvents.BinderEventListener, MeetSource.MeetListener,
        RelationService.RelationListener,TransactionActionProcessor.ProgressListener, SubscriptionListener<BinderTransaction>,
        PresenceManager.BatchPresenceListener {

    private static final String TAG = "MeetListPresenter";
    /**
     * Null before attachView and after detachView. The lists keep changing while it is null, and
     * only the rendering is skipped.
     */
    private ChatContract.ChatPresenter view;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the presenter. The timer uses it to run refreshes on that thread.
     */
    private final Handler handler = new Handler();

    private ConnectionMonitor connectionMonitor;
    private PresenceManager presenceService;
    private MeetSource meetSource;
    private BinderEvents binderEvents;
    private RelationService relationSource;
    /**
     * Non-null only while auto refresh runs. startAutoRefresh checks it, and stopAutoRefresh
     * resets it.
     */
    private Timer timer;

    private TransactionBoardCache itemStore;
    private TransactionActionProcessor processTracker;

    /**
     * Only entries that are meets, ongoing and have a session key survive refreshOngoingMeets.
     * Adds may place other binders here briefly.
     */
    private List<UserBinder> ongoingMeets = new ArrayList<>();
    /**
     * Holds the relation binders. Inactive ones are kept out of it while
     * MeetSdkConfig.shouldHideInactive() is set. One binder may sit in more than one of these
     * three lists.
     */
    private List<UserBinder> scheduledMeets = new ArrayList<>();
    /**
     * Holds binders whose isVisibleInList is true. onUserBindersUpdated moves such a binder out of
     * scheduledMeets, so an updated binder never stays in both.
     */
    private List<UserBinder> ProjectMeets = new ArrayList<>();
    /**
     * Replaced as a whole by fetchRelationContacts and changed piece by piece by the relation
     * callbacks. It is matched by user id against each binder's partner.
     */
    private List<ContactMember> relations = new ArrayList<>();
    /**
     * Maps a binder id to its relation contact. refreshScheduledMeetList fills it, the comparator
     * and the presence code read it, and it is handed to the view so the contacts can be shown.
     */
    private Map<String, Contact> contactsById = new HashMap<>();

    /**
     * Comparator to sort the meets.
     * Inactive binders are put after the others, then relation contacts are ordered by their
     * sort order, and the rest by the most recent time first.
     */
    private final Comparator<UserBinder> meetComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            // A raw Comparator is used, so the elements are cast here. A list holding anything
            // other than UserBinder would fail with ClassCastException.
            return compareMeets((UserBinder) o1, (UserBinder) o2);
        }

        // compare meet by inactive flag, contact order and time
        public int compareMeets(UserBinder meet1, UserBinder meet2) {
            // An inactive binder always sorts after an active one.
            boolean meet1Inactive = meet1.isInactive();
            boolean meet2Inactive = meet2.isInactive();

            if (meet1Inactive && !meet2Inactive) {
                return 1;
            } else if (!meet1Inactive && meet2Inactive) {
                return -1;
            } else if (contactsById != null) {
                final Contact contact1 = contactsById.get(meet1.getId());
                final Contact contact2 = contactsById.get(meet2.getId());
                // Contact order applies when either binder has a mapped contact. A binder mapped
                // to a ContactMember comes before any other binder, and a lower sequence comes
                // first. If neither is a ContactMember or the orders are equal, the time comparison
                // decides.
                if (contact1 != null || contact2 != null) {
                    boolean isContact1 = contact1 instanceof ContactMember, isContact2 = contact2 instanceof ContactMember;
                    if (isContact1 && !isContact2) return -1;
                    if (!isContact1 && isContact2) return 1;
                    if (isContact1 && isContact2) {
                        // The sequence is a number cast to int, so a value above Integer.MAX_VALUE
                        // wraps around and sorts wrongly.
                        int index1 = (contact1 instanceof ContactMember) ? (int) ((ContactMember) contact1).getSequence() : Integer.MAX_VALUE;
                        int index2 = (contact2 instanceof ContactMember) ? (int) ((ContactMember) contact2).getSequence() : Integer.MAX_VALUE;
                        if (index1 != index2) {
                            // Example: sequences 2 and 5 give index1 < index2, so -1 is returned
                            // and the binder with sequence 2 comes first.
                            return index1 > index2 ? 1 : -1;
                        }
                    }
                }
            }

            // The reached time order is newest first. Example: time1 = 100 and time2 = 200 return
            // 1, so meet1 goes after meet2.
            long time1 = getSortTime(meet1);
            long time2 = getSortTime(meet2);
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        }

        // A non-meet binder uses its updated time, or its created time when the updated time is
        // zero or less. An ongoing meet uses its actual start time. Any other meet uses its
        // scheduled start.
        private long getSortTime(UserBinder meet) {
            long time;
            if (!meet.isMeet()) {
                time = meet.getUpdatedTime();
                if (time <= 0) {
                    time = meet.getCreatedTime();
                }
            } else if (MeetStateUtil.isOngoing(meet, false)) {
                time = meet.getMeetStartTime();
            } else {
                time = meet.getScheduledStartTime();
            }
            return time;
        }
    };

    /**
     * Must run before attachView, because attachView and showProcessingInfo use itemStore and
     * processTracker without null checks, and showMeetsWithPresence does the same with
     * presenceService. The presence, role and cache listeners are added in attachView, not here.
     */
    @Override
    public void initialize(Void arg) {
        Log.i(TAG, "initialize");

        binderEvents = new BinderRepositoryImpl();
        binderEvents.addListener(this);

        presenceService = BelrazoCore.getInstance().getPresenceManager();

        meetSource = new MeetSourceImpl();
        meetSource.addListener(this);

        connectionMonitor = new ConnectionMonitor();

        relationSource = new RelationManager();
        // The presenter is passed in as the relation listener, so the onRelations callbacks start
        // from here.
        relationSource.init(BoardRequestClient.getInstance(), this);

        // The cache and tracker come from shared instances. cleanup only unsubscribes from them
        // and keeps the references.
        itemStore = BelrazoCore.getInstance().getTransactionBoardCache();
        processTracker = TransactionActionProcessor.getInstance();
    }

    /**
     * Listeners stay registered, so later events still update the lists. They only stop reaching a
     * view.
     */
    @Override
    public void detachView() {
        view = null;
    }

    /**
     * Each created source is released and its field set to null, so a second cleanup skips those
     * steps. The presence service, transaction cache and tracker are shared, so only this
     * presenter's listener is removed from them.
     */
    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup");

        if (binderEvents != null) {
            binderEvents.release();
            binderEvents = null;
        }

        if (meetSource != null) {
            meetSource.release();
            meetSource = null;
        }
        if (null != connectionMonitor) {
            connectionMonitor.release();
            connectionMonitor = null;
        }
        if (null != presenceService) {
            presenceService.removeBatchListener(this);
        }
        if (null != relationSource) {
            relationSource.release();
            relationSource = null;
        }
        if (null != itemStore) {
            itemStore.unsubscribe(this);
        }
        if (null != processTracker) {
            processTracker.removeListener(this);
        }

        ProfileInteractorImpl.getInstance().removeRoleListener(this);
    }

    /**
     * The full binder fetch rebuilds all three lists. The meet fetch and connection status run
     * alongside it. Then the cache subscription and the initial counts and progress are pushed,
     * even before any fetch returns.
     */
    @Override
    public void attachView(ChatContract.ChatPresenter chatView) {
        Log.i(TAG, "onViewCreate");

        this.view = chatView;

        if (binderEvents != null) {
            // On error the lists keep what they held before. On success rebuildMeetLists replaces
            // them, unless the result is empty.
            binderEvents.fetchBinders(false, new ApiBase.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> meets) {
                    List<UserBinder> list = new ArrayList<>(meets);
                    rebuildMeetLists(list);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }

        if (meetSource != null) {
            meetSource.fetchMeets(new ApiBase.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> meets) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }

        if (connectionMonitor != null) {
            connectionMonitor.fetchStatus(new ApiBase.Callback<Integer>() {
                @Override
                public void onCompleted(Integer connectionStatus) {
                    Log.i(TAG, "Connection status changed to {}", connectionStatus);
                    if (view != null) {
                        view.showConnectionState(connectionStatus);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.i(TAG, "Connection status errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });

            // The role and presence listeners are added only when connectionMonitor exists, that
            // is after initialize and before cleanup.
            ProfileInteractorImpl.getInstance().addRoleListener(this);
            if (presenceService != null) {
                presenceService.addBatchListener(this);
            }
        }
        // itemStore has no null check here, so attachView after cleanup or before initialize
        // fails.
        itemStore.subscribe(this);
        updateProcessingCounts();

        if (null != processTracker) {
            processTracker.addListener(this);
        }
        showProcessingInfo();
    }

    /**
     * Fetches meets from now to four calendar months ahead. Calendar.add clamps the day when the
     * target month is shorter. The result goes to the view as added binders after instant meets
     * are removed.
     */
    private void refreshMeetListFromServer() {
        Log.i(TAG, "refreshMeetList");
        Calendar calendar = Calendar.getInstance();
        long fromTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 4);
        long toTime = calendar.getTimeInMillis();
        if (meetSource != null) {
            meetSource.fetchMeetsInRange(fromTime, toTime, new ApiBase.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> meets) {
                    List<UserBinder> list = new ArrayList<>(meets);
                    if (view != null) {
                        view.addBinders(filterInstantMeets(list));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Callback invoked when Meets are created.
     */
    @Override
    public void onUserBindersCreated(List<UserBinder> meets) {
        Log.i(TAG, "onUserBindersCreated: " + meets);
        // Each flag records whether its list gained a binder, so only lists that changed are
        // redrawn after the loop.
        boolean bMeetChanged = false, bScheduledMeetChanged = false, bProjectMeetChanged = false;
        for (UserBinder meet : meets) {
            // The isMeet check is left to refreshOngoingMeets, which drops any non-meet entry
            // added here.
            if (MeetStateUtil.isOngoing(meet, false)) {
                ongoingMeets.add(meet);
                bMeetChanged = true;
            }
            if (meet.isRelation()) {
                if (MeetSdkConfig.shouldHideInactive() && meet.isInactive()) {
                    // The continue also skips the isVisibleInList check below, so a hidden
                    // inactive relation is not added to ProjectMeets either. rebuildMeetLists does
                    // the same.
                    continue;
                }
                scheduledMeets.add(meet);
                bScheduledMeetChanged = true;
            }
            if (meet.isVisibleInList()) {
                ProjectMeets.add(meet);
                bProjectMeetChanged = true;
            }
        }

        if (bMeetChanged) {
            refreshOngoingMeets();
        }
        if (bScheduledMeetChanged) {
            refreshScheduledMeets();
        }
        if (bProjectMeetChanged) {
            refreshProjectMeets();
        }
    }

    /**
     * Callback invoked when Meets are updated.
     */
    @Override
    public void onUserBindersUpdated(List<UserBinder> meets) {
        Log.i(TAG, "onUserBindersUpdated: " + meets);
        List<UserBinder> removedMeets = new ArrayList<>();
        boolean bMeetChanged = false, bScheduledMeetChanged = false, bProjectMeetChanged = false;
        for (UserBinder meet : meets) {
            // Membership is moved both ways, so a meet that stopped running is dropped and one
            // that started is added. bMeetChanged is set for every meet binder, even when nothing
            // moved.
            if (meet.isMeet()) {
                if (ongoingMeets.contains(meet)) {
                    if (!MeetStateUtil.isOngoing(meet, false)) {
                        ongoingMeets.remove(meet);
                    }
                } else if (MeetStateUtil.isOngoing(meet, false)) {
                    ongoingMeets.add(meet);
                }
                bMeetChanged = true;
            }

            if (meet.isRelation()) {
                // Hiding an inactive relation also drops its contact mapping, so the comparator
                // and presence code no longer see it.
                if (MeetSdkConfig.shouldHideInactive() && meet.isInactive()) {
                    if (scheduledMeets.contains(meet)) {
                        removedMeets.add(meet);
                        scheduledMeets.remove(meet);
                        contactsById.remove(meet.getId());
                    }
                } else if (!scheduledMeets.contains(meet)) {
                    scheduledMeets.add(meet);
                }

                bScheduledMeetChanged = true;
            }

            // A list-visible binder is moved out of scheduledMeets along with its contact mapping.
            // This keeps one binder from showing under both sections.
            if (meet.isVisibleInList()) {
                if (scheduledMeets.contains(meet)) {
                    removedMeets.add(meet);
                    scheduledMeets.remove(meet);
                    contactsById.remove(meet.getId());
                    bScheduledMeetChanged = true;
                }
                if (!ProjectMeets.contains(meet)) {
                    ProjectMeets.add(meet);
                }
                bProjectMeetChanged = true;
            }
        }

        if (bMeetChanged) {
            refreshOngoingMeets();
        }
        if (bScheduledMeetChanged) {
            refreshScheduledMeets();
        }
        if (bProjectMeetChanged) {
            refreshProjectMeets();
        }
    }

    /**
     * Callback called when a collection of Meets are deleted.
     */
    @Override
    public void onUserBindersDeleted(List<UserBinder> meets) {
        Log.i(TAG, "onUserBindersDeleted: " + meets);
        boolean bMeetChanged = false, bScheduledMeetChanged = false, bProjectMeetChanged = false;
        // Removal is decided by binder type and not by current membership. Removing an element the
        // list does not hold just leaves the list unchanged.
        for (UserBinder meet : meets) {
            if (meet.isMeet()) {
                ongoingMeets.remove(meet);
                bMeetChanged = true;
            }
            if (meet.isRelation()) {
                scheduledMeets.remove(meet);
                bScheduledMeetChanged = true;
            }

            if (meet.isVisibleInList()) {
                ProjectMeets.remove(meet);
                bProjectMeetChanged = true;
            }
        }
        if (bMeetChanged) {
            refreshOngoingMeets();
        }

        if (bScheduledMeetChanged) {
            refreshScheduledMeets();
        }
        if (bProjectMeetChanged) {
            refreshProjectMeets();
        }
    }

    /**
     * rebuild underlying meet lists to divided into 3 sublists and display them accordingly
     * ongoing, project and scheduled lists
     *
     * @param meets for rebuilding underlying lists
     */
    private void rebuildMeetLists(List<UserBinder> meets) {
        // An empty fetch result leaves the earlier lists and the screen as they were, instead of
        // clearing them.
        if (meets == null || meets.isEmpty()) {
            return;
        }
        // All three lists are cleared before refilling, so binders missing from the fetch
        // disappear from every section.
        ongoingMeets.clear();
        scheduledMeets.clear();
        ProjectMeets.clear();
        for (UserBinder meet : meets) {
            if (MeetStateUtil.isOngoing(meet, false)) {
                ongoingMeets.add(meet);
            }

            if (meet.isRelation()) {
                if (MeetSdkConfig.shouldHideInactive() && meet.isInactive()) {
                    continue;
                }
                scheduledMeets.add(meet);
            }

            if (meet.isVisibleInList()) {
                ProjectMeets.add(meet);
            }
        }
        // The scheduled list is not refreshed here. fetchRelationContacts refreshes it once fresh
        // relations arrive, so contacts are mapped against the current relations. If that fetch
        // fails, it is re-shown with the relations already known.
        refreshAllLists();
    }

    /**
     * The ongoing and project lists are shown at once. The scheduled list waits for the relation
     * fetch, and if relationSource is null it is not redrawn at all.
     */
    private void refreshAllLists() {
        refreshOngoingMeets();
        refreshProjectMeets();
        fetchRelationContacts();
    }

    private void refreshOngoingMeets() {
        Log.i(TAG, "handleOngoingMeetDataChange");
        // keep only meets in progress that have a session key
        Iterator<UserBinder> iterator = ongoingMeets.iterator();
        while (iterator.hasNext()) {
            UserBinder meet = iterator.next();
            // An ongoing meet without a session key is removed, since joinMeet could not join it.
            if (!meet.isMeet() || !MeetStateUtil.isOngoing(meet, false) || TextUtils.isEmpty(meet.getMeetSessionKey())) {
                iterator.remove();
            }
        }
        if (null != view) {
            view.showOngoingMeets(ongoingMeets);
        }
    }

    private void refreshScheduledMeets() {
        refreshScheduledMeetList(false);
    }

    /**
     * The getPresence argument is not read. Both callers take the same path.
     */
    private void refreshScheduledMeetList(boolean getPresence) {
        Log.i(TAG, "handleRelationDataChange");
        // With nothing scheduled, the method shows an empty list and returns before querying
        // presence.
        if (null == scheduledMeets || scheduledMeets.isEmpty()) {
            if (null != view) {
                view.showTeamMembers(new ArrayList<UserBinder>(), 0, 0, contactsById);
            }
            return;
        }
        // Inactive binders are gathered here. They are never shown, only added to the overflow
        // count.
        List<UserBinder> instantMeets = new ArrayList<>();
        // map the remaining binders to their relation contacts
        List<UserBinder> meets = new ArrayList<>();
        for (UserBinder meet : scheduledMeets) {
            if (meet.isInactive()) {
                instantMeets.add(meet);
                continue;
            }
            meets.add(meet);
            Member m = BinderNameFormatter.getPartner(meet);
            // The first relation whose user id matches the partner wins. Existing entries are
            // overwritten, but binders with no match keep any earlier mapping.
            for (ContactMember contactMember : relations) {
                if (TextUtils.equals(m.getUserId(), contactMember.getUserId())) {
                    Contact contact = contactMember;
                    contactsById.put(meet.getId(), contact);
                    break;
                }
            }
        }

        sortScheduledMeets(meets);
        // Example: 5 active and 2 inactive binders. The first three sorted binders are shown,
        // positions 3 and 4 add 2 to relationSize and their unread counts to relationMeetCount,
        // and the view gets an overflow of 2 + 2 = 4. With three or fewer active binders, the
        // overflow is just the inactive count and the unread total is 0.
        if (meets.size() <= 3) {
            showMeetsWithPresence(meets, instantMeets.size(), 0);
        } else {
            List<UserBinder> pendingMeets = new ArrayList<>();
            int relationSize = 0;
            int relationMeetCount = 0;
            for (int i = 0; i < meets.size(); i++) {
                UserBinder meet = meets.get(i);
                if (i < 3) {
                    pendingMeets.add(meet);
                } else {
                    relationSize++;
                    relationMeetCount += meet.getFeedUnreadCount();
                }
            }
            showMeetsWithPresence(pendingMeets, relationSize + instantMeets.size(), relationMeetCount);
        }
    }

    /**
     * relations is replaced only on success. Both outcomes redraw the scheduled list, so a failed
     * fetch still shows binders with the relations known before.
     */
    private void fetchRelationContacts() {
        if (relationSource != null) {
            ApiBase.Callback<Collection<ContactMember>> callback = new ApiBase.Callback<Collection<ContactMember>>() {
                @Override
                public void onCompleted(Collection<ContactMember> contacts) {
                    relations = new ArrayList<>(contacts);
                    refreshScheduledMeetList(true);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchRelationContacts: errorCode={}, message={}", errorCode, errorMsg);
                    refreshScheduledMeetList(true);
                }
            };
            relationSource.retrieveRelations(callback);
        }
    }

    /**
     * Sorts ProjectMeets in place. With three or fewer entries the field list itself is handed to
     * the view. Example: with 7 entries, positions 0 to 2 are shown, the overflow is 4, and the
     * unread total is the sum over positions 3 to 6.
     */
    private void refreshProjectMeets() {
        Log.i(TAG, "handleProjectDataChange");
        sortProjectMeets();
        if (ProjectMeets.size() <= 3) {
            if (null != view) {
                view.showProjects(ProjectMeets, 0, 0);
            }
        } else {
            List<UserBinder> pendingMeets = new ArrayList<>();
            int relationSize = 0;
            int relationMeetCount = 0;
            for (int i = 0; i < ProjectMeets.size(); i++) {
                UserBinder meet = ProjectMeets.get(i);
                if (i < 3) {
                    pendingMeets.add(meet);
                } else {
                    relationSize++;
                    relationMeetCount += meet.getFeedUnreadCount();
                }
            }
            if (null != view) {
                view.showProjects(pendingMeets, relationSize, relationMeetCount);
            }
        }
    }

    /**
     * Caching is switched on for every binder only while the sort runs, because the comparator
     * reads the same binder properties many times. It is switched off again afterwards.
     */
    private void sortScheduledMeets(List<UserBinder> scheduledMeets) {
        // enable caching on the binders while sorting
        for (UserBinder meet : scheduledMeets) {
            meet.setCacheEnabled(true);
        }

        Collections.sort(scheduledMeets, meetComparator);

        for (UserBinder meet : scheduledMeets) {
            meet.setCacheEnabled(false);
        }
    }

    private void sortProjectMeets() {
        // enable caching on the binders while sorting
        for (UserBinder meet : ProjectMeets) {
            meet.setCacheEnabled(true);
        }

        Collections.sort(ProjectMeets, meetComparator);

        for (UserBinder meet : ProjectMeets) {
            meet.setCacheEnabled(false);
        }
    }

    /**
     * Presence is requested only for contacts of the shown binders. Shown binders without a mapped
     * contact add nothing. The list is drawn and progress hidden on success and failure alike, so
     * a presence error never blocks the list.
     */
    private void showMeetsWithPresence(final List<UserBinder> meets, final int relationSize, final int relationMeetCount) {
        List<Contact> contacts = new ArrayList<>();
        for (UserBinder meet : meets) {
            Contact contact = contactsById.get(meet.getId());
            if (contact != null) {
                contacts.add(contact);
            }
        }
        presenceService.fetchPresence(contacts, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void arg) {
                Log.d(TAG, "query presence status successfully.");
                if (null != view) {
                    view.showTeamMembers(meets, relationSize, relationMeetCount, contactsById);
                }

                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, errorMsg);
                if (null != view) {
                    view.showTeamMembers(meets, relationSize, relationMeetCount, contactsById);
                }

                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void onMeetsCreated(List<UserBinder> deletes) {
        Log.i(TAG, "onMeetsCreated: " + deletes);
        if (null != view) {
            // filterInstantMeets edits the event's own list in place before the view gets it.
            view.addBinders(filterInstantMeets(deletes));
        }
    }

    @Override
    public void onMeetsDeleted(List<UserBinder> deletes) {
        Log.i(TAG, "onMeetsDeleted: " + deletes);
        if (null != view) {
            view.removeBinders(deletes);
        }
    }

    @Override
    public void onMeetsUpdated(List<UserBinder> updates) {
        Log.i(TAG, "onMeetsUpdated: " + updates);
        if (null != view) {
            view.updateBinders(updates);
        }
    }

    @Override
    public void joinMeet(UserBinder meet) {
        // Joining is refused while another meet is active. An empty session key returns silently,
        // before any progress is shown.
        if (MeetManager.hasActiveMeet()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d(TAG, "joinMeet meetId" + meet.getMeetSessionKey());
        if (TextUtils.isEmpty(meet.getMeetSessionKey())) return;
        if (null != view) {
            view.showProgress();
        }

        // Every outcome hides the progress shown above. onJoinResult adds no further action.
        MeetManager.getInstance().joinMeet(meet.getMeetSessionKey(), new MeetManager.JoinCallback() {
            @Override
            public void onJoined(String address) {
                if (null != view) {
                    view.openMeetScreen(address);
                    view.hideProgress();
                }
            }

            @Override
            public void onJoinFailed(int errorCode, String msg) {
                if (null != view) {
                    view.hideProgress();
                }
            }

            @Override
            public void onJoinResult(MeetManager.MeetResult result) {
            }
        }, null );
    }

    @Override
    public void onBatchPresenceUpdated(Collection<OutOfOfficeStatus.Status> updatedStatus) {
        // Only contacts of the current scheduled binders are updated. Updates for other users are
        // ignored.
        if (null == updatedStatus || updatedStatus.isEmpty()) {
            Log.e(TAG, "onPresentitiesUpdated data is null or empty");
            return;
        }

        Log.i(TAG, "PresenceData: " + updatedStatus);
        List<Contact> scheduledContacts = new ArrayList<>();
        for (UserBinder meet : scheduledMeets) {
            Contact contact = contactsById.get(meet.getId());
            if (contact != null) {
                scheduledContacts.add(contact);
            }
        }

        boolean needUpdate = false;
        for (OutOfOfficeStatus.Status update : updatedStatus) {
            // A matched contact is removed from the working list, so each contact takes at most
            // one update per batch, the first matching one in iteration order.
            for (Iterator<Contact> iterator = scheduledContacts.iterator(); iterator.hasNext(); ) {
                Contact contact = iterator.next();
                if (contact == null || contact.getUserId() == null ||
                        TextUtils.isEmpty(contact.getUserId())) {
                    Log.e(TAG, "onPresentitiesUpdated user is null or userId is null");
                    continue;
                }
                if (update.userId.equals(contact.getUserId())) {
                    // The Contact objects are the ones in contactsById, which the view received
                    // through showTeamMembers, so refreshTeamMembers can redraw with the new
                    // status without a new list.
                    contact.setPresenceStatus(update.status);
                    iterator.remove();
                    needUpdate = true;
                }
            }
        }

        // send out refresh meet list event
        if (needUpdate && view != null) {
            Log.i(TAG, "updateRelationData");
            view.refreshTeamMembers();
        }
    }

    /**
     * Filters the passed list in place and returns that same list. A null or empty input is
     * returned as is. A binder with no scheduled end time counts as instant and is removed.
     */
    private List<UserBinder> filterInstantMeets(List<UserBinder> meets) {
        if (meets == null || meets.isEmpty()) {
            return meets;
        }
        Log.d(TAG, "filterInstantMeet meets:" + meets.size());
        for (Iterator<UserBinder> it = meets.iterator(); it.hasNext();) {
            UserBinder meet = it.next();
            // Only an end time of exactly zero counts as instant. Any other value, negative ones
            // included, is kept.
            long endTime = meet.getScheduledEndTime();
            if (endTime == 0) {
                // instant meet
                it.remove();
                Log.d(TAG, "filterInstantMeet remove instant meet: " + meet);
            }
        }
        Log.d(TAG, "filterInstantMeet meets:" + meets.size());
        return meets;
    }

    @Override
    public void startOrJoinMeet(UserBinder meet) {
        // An ongoing meet is joined, and joinMeet makes its own active-meet check. Any other meet
        // is started only when no meet is active. A null or non-meet binder is logged and ignored.
        if (null != meet && meet.isMeet()) {
            if (MeetStateUtil.isOngoing(meet, false)) {
                joinMeet(meet);
            } else {
                if (MeetManager.hasActiveMeet()) {
                    Log.w(TAG, "startScheduledMeet(), meet already started!");
                    return;
                }

                // The peer is only logged. startMeetCall takes the whole binder.
                Member peer = BinderNameFormatter.getPeerMember(meet);
                Log.i(TAG, "startScheduledMeet: peer={}", peer);
                startMeetCall(meet);
            }
        } else {
            Log.w(TAG,"startScheduledMeet(), the parameter is invalid!");
        }
    }

    private void startMeetCall(final UserBinder meet) {
        // Uses showStartingProgress, unlike the join paths that use showProgress. Both callbacks
        // hide it.
        if (view != null) {
            view.showStartingProgress();
        }

        MeetManager.getInstance().startMeet(meet, null, new MeetManager.StartCallback() {
            @Override
            public void onStarted(String address) {
                if (null != view) {
                    view.openMeetScreen(address);
                    view.hideProgress();
                }
            }

            @Override
            public void onStartFailed(int errorCode, String msg) {
                if (null != view) {
                    view.hideProgress();
                }
            }
        }, null );
    }

    @Override
    public void joinCall(final UserBinder binder) {
        if (null != view) {
            view.showProgress();
        }

        // The binder is wrapped as a meet for the audio call. On success the session is handed to
        // CallSessionHolder before the audio call UI is shown.
        final MeetImpl callMeet = new MeetImpl(binder);
        MeetManager.getInstance().joinAudioCall(callMeet, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                Log.i(TAG, "joinAudioCall: completed");
                CallSessionHolder callMgr = CallSessionHolder.getInstance();
                callMgr.setSession(session);
                if (view != null) {
                    view.hideProgress();
                    view.openCallScreen(binder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Callback invoked when relations are created.
     */
    @Override
    public void onRelationsAdded(List<ContactMember> relations) {
        Log.i(TAG, "onRelationsCreated: " + relations);
        // New relations are appended without a duplicate check, then the scheduled list is
        // remapped and redrawn.
        this.relations.addAll(relations);
        refreshScheduledMeets();
    }

    /**
     * Callback called when a collection of relations are updated.
     */
    @Override
    public void onRelationsUpdated(List<ContactMember> relations) {
        Log.i(TAG, "onRelationsUpdated: " + relations);
        // The held relations list is not changed here. The list is only redrawn from the current
        // relations.
        refreshScheduledMeets();
    }

    /**
     * Callback called when a collection of relations are deleted.
     */
    @Override
    public void onRelationsRemoved(List<ContactMember> relations) {
        Log.i(TAG, "onRelationsDeleted: " + relations);
        // No redraw happens, so existing contact mappings and the shown list stay until the next
        // scheduled refresh.
        this.relations.removeAll(relations);
    }

    public void onBindersCleared() {
        if (null != view) {
            view.refreshUserName();
        }
    }

    @Override
    public void startAutoRefresh() {
        Log.i(TAG, "startTimer");
        // Calling it again while a timer exists does nothing. The first tick runs at once with
        // zero delay, and later ones follow every 300000 ms.
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Timer ticks run on the timer's own thread. Posting through handler moves the
                    // fetch and its view updates to the handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshMeetListFromServer();
                        }
                    });
                }
            }, 0, 1000 * 60 * 5); // every 5 minutes
        }
    }

    @Override
    public void stopAutoRefresh() {
        Log.i(TAG, "stopTimer");
        // Cancel stops future ticks, and purge drops the cancelled tasks. Setting the field to
        // null lets startAutoRefresh start a fresh timer.
        timer.cancel();
        timer.purge();
        timer = null;
    }

    /**
     * This handler and the ones below are empty. These events change neither the lists nor the
     * view.
     */
    public void onBinderDetailChanged(BinderDetail binderDetail) {
        // Do Nothing
    }

    public void onProfileChanged() {
        // Do Nothing
    }

    @Override
    public void onRoleUpdated(UserRole role) {
        // Do Nothing
    }

    public void onGroupChanged() {
        // Do Nothing
    }

    public void onPermissionsChanged() {
        // Do Nothing
    }

    public void onSettingsChanged() {
        // Do Nothing
    }

    /**
     * Runs once in attachView and again on every cache create, update or delete event. The total
     * passed to the view is the cache size, and the other three counts come from
     * partitionTransactions. The pending bucket is filled but not shown.
     */
    public void updateProcessingCounts() {
        Collection<BinderTransaction> temp = itemStore.retrieve();
        List<BinderTransaction> list = new ArrayList<>();
        list.addAll(temp);

        List<BinderTransaction> completedList = new ArrayList<>();
        List<BinderTransaction> errorList = new ArrayList<>();
        ArrayList<BinderTransaction> pendingList = new ArrayList<>();
        List<BinderTransaction> sentToServer = new ArrayList<>();

        TransactionUtils.partitionTransactions(list, completedList, errorList, pendingList, sentToServer);

        if (null != view) {
            view.showTransactionCounts(temp.size(), completedList.size(), errorList.size(), sentToServer.size());
        }
    }

    @Override
    public void onCreated(Collection<BinderTransaction> items) {
        updateProcessingCounts();
    }

    @Override
    public void onUpdated(Collection<BinderTransaction> items) {
        updateProcessingCounts();
    }

    @Override
    public void onDeleted(Collection<BinderTransaction> items) {
        updateProcessingCounts();
    }

    @Override
    public void retryProcessing() {
        // Does nothing when processTracker is null.
        if (null != processTracker) {
            processTracker.processPending();
        }
    }

    private void showProcessingInfo() {
        Log.d(TAG, "getProcessingInfo");
        // The counts array is read as total, pending and error at indexes 0 to 2.
        int[] result = processTracker.getCounts();
        int total = result[0];
        int pending = result[1];
        int error = result[2];
        // When nothing has completed, zeros are shown so no progress appears. Example: total 5,
        // pending 3, error 2 gives 0, 0, 0, while total 5, pending 1, error 1 is shown as is.
        if (total == pending + error) {
            if (view != null) {
                view.showProcessingProgress(0, 0, 0);
            }
        } else if (view != null) {
            view.showProcessingProgress(total, pending, error);
        }
    }

    @Override
    public void onProgressChanged(int total, int pending, int error) {
        Log.d(TAG, "onProcessResult");
        if (view != null) {
            view.showProcessingProgress(total, pending, error);
        }
    }
}
