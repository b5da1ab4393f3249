/*
 * Presents a conversation's settings and member list to a ConversationContract.View through a
 * BinderInteractor, which loads the binder and reports changes to binderListener. initialize must
 * run first, because it sets the binder and the board that almost every query reads; onViewCreate
 * then attaches the view, shows progress and starts the load. Load events and member events all
 * end in onMembersLoaded, which refills the shared members list, sorts it, fetches presence and
 * then hands the list to the view. Callbacks can arrive after onViewDestroy has cleared the view,
 * so they check it for null before using it.
 */
package com.belrazo.mepsdk.conversation;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.api.BinderInteractor;
import com.belrazo.binder.model.api.BinderInteractorImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.core.BinderStateManager;
import com.belrazo.core.ContactManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.core.UserRelationManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class ConversationPresenter implements ConversationContract.Presenter {

    private static final String LOG_TAG = "ConversationPresenter";

    private ConversationContract.View view;

    /**
     * Summary object passed to initialize; it is used for answers that do not need a finished load
     * (favorite, archived, notification level, pre-load name and owner status).
     */
    private UserBinder binder;
    /**
     * Created in initialize holding only the board id; read once loaded is true for the name,
     * owner, restriction and dynamic members.
     */
    private BinderDetail board;

    /**
     * Chooses between board and binder as the data source; onViewCreate clears it, and load
     * success or up-to-date sets it.
     */
    private boolean loaded = false;

    /**
     * One list instance that is cleared and refilled on each member load, sorted in place, and
     * passed as is to view.showMembers.
     */
    private List<Member> members = new ArrayList<>();
    /**
     * Read once at construction; getConversationName and onMembersLoaded read the current user's
     * setting again instead of using this field.
     */
    private final boolean teamMode;

    private final PresenceManager presenceManager;
    private final UserRelationManager relationManager;

    /**
     * Copied from the binder in initialize and returned by isOwner.
     */
    private boolean selfOwner;
    /**
     * Contact relation of a relation binder, or null when the binder is not a relation or none is
     * found; cleanup removes the listener registered on it.
     */
    private ContactMember relation;

    private final BinderEvents notificationService;
    private final BinderInteractor binderService;

    private ContactManager contactManager;
    private com.belrazo.core.SubscriptionListener<ContactMember> contactListener;

    /**
     * Registered on binderService in the constructor, so it receives events from the first load
     * on; the first successful load fetches members, and later member events re-query them.
     */
    private final BinderInteractor.Listener binderListener = new BinderInteractor.Listener() {

        @Override
        public void onBinderLoadSuccess(boolean succeed) {
            Log.d(LOG_TAG, "onBinderLoadSuccess");
            // Set before the view refreshes, so the title and settings read from board rather than
            // binder; members load only if a view is attached.
            loaded = true;
            if (view != null) {
                view.refreshTitle();
                view.refreshSettings();
                view.refreshMemberActions();
                loadMembers();
            }
        }

        @Override
        public void onBinderLoading() {

        }

        @Override
        public void onBinderUpToDate() {
            Log.d(LOG_TAG, "onBinderUpToDate");
            loaded = true;
            // Re-queries members even when no view is attached; the result is kept in members and
            // shown once a view exists.
            reloadMembers();
        }

        @Override
        public void onBinderMembersAdded(List<Member> members) {
            reloadMembers();
        }

        @Override
        public void onBinderMembersUpdated(List<Member> members) {
            reloadMembers();
        }

        @Override
        public void onBinderEvent(BinderInteractor.Event event) {

        }

        @Override
        public void onBinderLoadFailed(int errorCode, String message) {
            Log.d(LOG_TAG, "onBinderLoadFailed, code={}, msg={}", errorCode, message);
            if (view != null) {
                view.hideProgress();
            }
        }

        @Override
        public void onBinderMembersDeleted(List<Member> members) {
            // If the current user is among the removed members, the view leaves the conversation
            // instead of redrawing the list.
            boolean isSelfDeleted = false;
            for (Member member : members) {
                if (member.isMyself()) {
                    isSelfDeleted = true;
                    break;
                }
            }
            if (isSelfDeleted) {
                Log.d(LOG_TAG, "onBinderMembersDeleted, leave");
                if (view != null) {
                    view.exitConversation();
                }

            } else {
                reloadMembers();
            }
        }

        @Override
        public void onMemberActivity(Member member, long seconds) {

        }

        @Override
        public void onBinderError(int errorCode, String message) {

        }

        @Override
        public void onBinderUpdated() {
            Log.d(LOG_TAG, "onBinderUpdated");
            if (view != null) {
                view.refreshTitle();
                view.refreshSettings();
            }
        }

        @Override
        public void onBinderDeleted() {
            Log.d(LOG_TAG, "onBinderDeleted");
            if (view != null) {
                view.exitConversation();
            }
        }
    };

    /**
     * Orders the current user first, then active members before disabled or deactivated ones, then
     * owners before non-owners, then by name ignoring case; for me, alice, Bob (owner) and Carl
     * (disabled) the result is me, Bob, alice, Carl.
     */
    private final Comparator<Member> memberComparator = new Comparator<Member>() {
        @Override
        public int compare(Member member1, Member member2) {
            if (member1.isMyself()) {
                return -1;
            }
            if (member2.isMyself()) {
                return 1;
            }

            if ((member1.isDisabled() || member1.isDeactivated()) && !member2.isDisabled() && !member2.isDeactivated()) {
                return 1;
            } else if ((!member1.isDisabled() && !member1.isDeactivated()) && (member2.isDisabled() || member2.isDeactivated())) {
                return -1;
            }

            if (member1.isOwner() && !member2.isOwner()) {
                return -1;
            } else if (!member1.isOwner() && member2.isOwner()) {
                return 1;
            }

            return member1.getName().compareToIgnoreCase(member2.getName());
        }
    };

    /**
     * A relation change redraws the title and re-shows the current members list without fetching
     * or sorting it again.
     */
    private final UserRelationManager.RelationListener relationListener = new UserRelationManager.RelationListener() {

        @Override
        public void onRelationChanged(ContactMember contactMember) {
            if (view != null) {
                view.refreshTitle();
                view.showMembers(members);
            }
        }

        @Override
        public void onRelationRemoved(ContactMember contactMember) {

        }
    };

    /**
     * The listener is attached before any load can start; presence and relation managers come from
     * the BelrazoCore singleton.
     */
    ConversationPresenter() {
        this.teamMode = ProfileInteractorImpl.getInstance().getCurrentUser().isTeamModeEnabled();

        notificationService = new BinderRepositoryImpl();
        binderService = new BinderInteractorImpl();
        binderService.setListener(binderListener);

        presenceManager = BelrazoCore.getInstance().getPresenceManager();
        relationManager = BelrazoCore.getInstance().getUserRelationManager();
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        // Only relation binders get a relation lookup, a relation listener and a contact listener;
        // cleanup undoes each of these.
        if (this.binder.isRelation()) {
            relation = relationManager.findRelationForBinder(binder);
            if (relation != null) {
                relationManager.addListener(relation, relationListener);
            }
            contactManager = BelrazoCore.getInstance().getContactManager();
            contactManager.addContactListener(contactListener = new com.belrazo.core.SubscriptionListener<ContactMember>() {
                @Override
                public void onCreated(Collection<ContactMember> contacts) {
                    // While the held relation has status 0, each contact creation looks the
                    // relation up again; the title is refreshed either way.
                    if (relation != null && relation.getStatus() == 0) {
                        relation = relationManager.findRelationForBinder(ConversationPresenter.this.binder);
                    }
                    if (view != null) {
                        view.refreshTitle();
                    }
                }

                @Override
                public void onUpdated(Collection<ContactMember> contacts) {

                }

                @Override
                public void onDeleted(Collection<ContactMember> contacts) {

                }
            });
        }
        selfOwner = this.binder.isOwner();
        // The board starts with only its id set, so getBinderId works before a load.
        this.board = new BinderDetail();
        this.board.setBoardId(this.binder.getBoardId());
    }

    @Override
    public void cleanup() {
        // Must be paired with initialize; the contact listener is removed only when contactManager
        // was set, which happens for relation binders.
        binderService.cleanup();
        if (relation != null) {
            relationManager.removeListener(relation, relationListener);
        }
        if (contactManager != null) {
            contactManager.removeContactListener(contactListener);
        }
    }

    @Override
    public void onViewCreate(ConversationContract.View view) {
        this.view = view;
        this.view.showProgress();
        // Cleared so the name, restriction and owner checks fall back to binder data until this
        // load reports back.
        this.loaded = false;
        this.binderService.load(binder, null);
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public String getConversationName() {
        // Name precedence: for a client conversation in team mode, the leader's member name;
        // otherwise the relation's contact name; otherwise the board name once loaded, else the
        // binder name.
        if (binder.isClientConversation() && ProfileInteractorImpl.getInstance().getCurrentUser().isTeamModeEnabled()) {
            Member boardLeader = BinderNameFormatter.getLeader(board);
            if (boardLeader != null) {
                return ContactNameFormatter.getMemberName(boardLeader);
            }
        }
        if (relation != null) {
            return ContactNameFormatter.getContactName(relation);
        }
        if (loaded) {
            return BinderNameFormatter.getBoardName(board);
        } else {
            return BinderNameFormatter.getBinderName(binder);
        }
    }

    @Override
    public String getEmailAddress() {
        return board.getStringProperty("email");
    }

    @Override
    public boolean isOwner() {
        return selfOwner;
    }

    @Override
    public boolean isTeamMode() {
        return teamMode;
    }

    @Override
    public boolean isFavorite() {
        return this.binder.isFavorite();
    }

    @Override
    public boolean isArchived() {
        return this.binder.isArchived();
    }

    @Override
    public int getNotificationLevel() {
        return this.binder.getPushNotificationLevel();
    }

    @Override
    public String getBinderId() {
        return this.board.getId();
    }

    @Override
    public void updateNotificationLevel(final int level) {
        // Returns early when the level is unchanged, so no progress is shown and no request is
        // sent.
        if (getNotificationLevel() == level) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        notificationService.updateNotificationLevel(binder, level, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void reserved) {
                Log.d(LOG_TAG, "update notification level[binder={}, level={}] successfully.", binder.getId(), level);
                if (view != null) {
                    view.refreshSettings();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(LOG_TAG, "update notification level[binder={}, level={}] failed, error={}, msg={}", binder.getId(), level, errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void renameConversation(final String name) {
        if (view != null) {
            view.showProgress();
        }
        Log.d(LOG_TAG, "renameConversation(), name: {}", name);
        // No binder is passed, so the rename acts on the binder loaded into binderService by
        // onViewCreate.
        binderService.renameBinder(name, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void unused) {
                Log.d(LOG_TAG, "rename conversation[binder={}, name={}] successfully.", binder.getId(), name);
                if (view != null) {
                    view.refreshTitle();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(LOG_TAG, "rename conversation[binder={}, name={}] failed, error={}, msg={}.", binder.getId(), name, errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }


    @Override
    public void leaveConversation() {
        if (view != null) {
            view.showProgress();
        }
        binderService.leave(new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void unused) {
                Log.d(LOG_TAG, "leave conversation[binder={}] successfully.", binder.getId());
                if (view != null) {
                    view.hideProgress();
                    view.exitConversation();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(LOG_TAG, "leave conversation[binder={}] failed, error={}, msg={}.", binder.getId(), errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void deleteConversation() {
        // A local board is deleted through LocalBoardUtils without a progress indicator; any other
        // board goes through binderService.leave with progress shown and hidden.
        if (board != null && board.isLocal()) {
            LocalBoardUtils.deleteLocalBoard(board.getLocalId(), new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(Void unused) {
                    Log.i(LOG_TAG, "deleteLocalBoard: ");
                    if (view != null) {
                        view.exitConversation();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteLocalBoard: errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            if (view != null) {
                view.showProgress();
            }
            binderService.leave(new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(Void unused) {
                    Log.i(LOG_TAG, "deleteBinder: ");
                    if (view != null) {
                        view.hideProgress();
                        view.exitConversation();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "deleteBinder: errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Used after the first successful load; reloadMembers, which calls queryMembers, handles later
     * member events.
     */
    private void loadMembers() {
        this.binderService.fetchMembers(new ApiBase.Callback<List<Member>>() {
            @Override
            public void onCompleted(List<Member> people) {
                onMembersLoaded(people);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "fetchMembers: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    private void reloadMembers() {
        if (binderService != null) {
            binderService.queryMembers(false, new ApiBase.Callback<List<Member>>() {
                @Override
                public void onCompleted(List<Member> people) {
                    onMembersLoaded(people);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(LOG_TAG, "queryMembers: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Replaces the list contents rather than the list, so the view keeps the same list instance.
     */
    private void onMembersLoaded(List<Member> people) {
        members.clear();
        members.addAll(people);

        // add the dynamic members that are not in the list yet.
        if (board.hasDynamicMembers() && ProfileInteractorImpl.getInstance().getCurrentUser().isTeamModeEnabled()) {
            // Dynamic members are appended only when members.contains finds no equal entry, which
            // avoids duplicates of members already returned.
            List<Member> dynamicMembers = board.getDynamicMembers();
            if (dynamicMembers != null) {
                for (Member dynamicMember : dynamicMembers) {
                    if (!members.contains(dynamicMember)) {
                        members.add(dynamicMember);
                    }
                }
            }
        }
        // Sorting happens before presence is fetched; the view gets the list only after presence
        // succeeds, and a failure just hides progress.
        sortAndQueryPresence();
        if (view != null) {
            view.refreshTitle();
            view.refreshMemberActions();
        }
    }

    private void sortAndQueryPresence() {
        Collections.sort(members, memberComparator);
        presenceManager.fetchPresence(members, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void unused) {
                Log.d(LOG_TAG, "query presence status successfully.");
                if (view != null) {
                    view.showMembers(members);
                }
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d(LOG_TAG, "query presence status failed, code={}, msg={}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void removeMember(final Member member) {
        if (member == null) {
            return;
        }
        this.binderService.removeMember(member, new ApiBase.Callback<Void>() {

            @Override
            public void onCompleted(Void t) {
                Log.i(LOG_TAG, "removeMember: completed");

                if (BinderNameFormatter.shouldCheckOwner(board)) {

                    // After a successful removal, owner capabilities are checked only when
                    // BinderNameFormatter.shouldCheckOwner allows it for this board.
                    binderService.fetchOwnerCapabilities(new ApiBase.Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(Map<String, Object> data) {
                            if (data.containsKey("has_board_owner_delegate")) {
                                // Expects a Boolean under this key; the cast unboxes it, and the
                                // tip is shown only when it is true.
                                boolean hasDelegate = (boolean) data.get("has_board_owner_delegate");
                                Log.i(LOG_TAG, "fetchOwnerCap: value={}", hasDelegate);
                                if (view != null && hasDelegate) {
                                    view.showInviteSentTip();
                                }
                            }
                        }

                        @Override
                        public void onError(int code, String message) {

                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "removeMember: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public boolean canManageMembers() {
        // Returns false until binderService has a loaded binder; otherwise it returns the manager
        // flag of the member marked as myself, or false if there is none.
        BinderDetail binderDetail = binderService.getBinder();
        if (binderDetail == null) {
            return false;
        }
        for (Member member : binderDetail.getMembers()) {
            if (member.isMyself()) {
                return member.isManager();
            }
        }
        return false;
    }

    @Override
    public boolean canLeave() {
        BinderStateManager manager = BelrazoCore.getInstance().getBinderStateManager();
        // The checks run in order: client conversation, owner and inactive owner each deny
        // leaving; after that, leaving needs the state manager's leave switch and is still denied
        // for relation binders in team mode.
        if (binder.isClientConversation()) {
            return false;
        }
        if (isOwner()) { // owner
            return false;
        }
        if (!isOwnerActive()) {
            return false;
        }
        if (manager.isLeaveEnabled()) {
            if (binder.isRelation() && teamMode) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean canInvite() {
        return !teamMode && BelrazoCore.getInstance().getBinderStateManager().isInviteEnabled();
    }

    @Override
    public boolean canArchive() {
        // Client conversations, owned binders, already archived binders and binders with an
        // inactive owner are never archivable; outside team mode everything else is.
        if (binder.isClientConversation() || binder.isOwner() || binder.isArchived() || !isOwnerActive()) {
            return false;
        }
        if (!teamMode) {
            return true;
        }
        if (!binder.isRelation()) {
            return false;
        }
        // In team mode only a relation binder with no relation currently found can be archived;
        // this looks the relation up again rather than using the cached field.
        return relationManager.findRelationForBinder(binder) == null;
    }

    @Override
    public boolean canUnarchive() {
        // All five conditions must hold; relation binders and team mode always rule out
        // unarchiving.
        return !teamMode && !binder.isOwner() && !binder.isRelation() && binder.isArchived() && !binder.isClientConversation();
    }

    @Override
    public void refresh(boolean refresh) {
        // With false nothing happens; with true the current members are re-sorted and presence is
        // fetched again without querying members.
        if (refresh) {
            sortAndQueryPresence();
            if (view != null) {
                view.refreshTitle();
                view.refreshSettings();
                view.refreshMemberActions();
            }
        }
    }

    @Override
    public boolean isRestricted() {
        // Uses the loaded board when available, otherwise the binder summary.
        if (loaded) {
            return BinderNameFormatter.isBoardRestricted(board);
        }
        return BinderNameFormatter.isBinderRestricted(binder);
    }

    @Override
    public boolean canShowTodo() {
        // All three must be true; the conditions are evaluated left to right and stop at the first
        // false.
        return BelrazoCore.getInstance().getBinderStateManager().isTodoEnabled()
                && com.belrazo.binder.ui.config.FeatureToggles.getInstance().getBoolean(R.bool.enable_todo)
                && !isRestricted();
    }

    private boolean isOwnerActive() {
        if (this.loaded) {
            // When loaded, a board with no owner counts as inactive; before loading, the binder's
            // cached owner status is compared with 0 instead.
            Member owner = this.board.getOwner();
            return owner != null && owner.getStatus() == 0;
        } else {
            return binder.getOwnerStatus() == 0;
        }
    }

}
