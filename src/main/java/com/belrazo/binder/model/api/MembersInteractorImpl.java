/*
 * Bridges the base binder interactor's events to two kinds of listener: any number of members
 * listeners (the chat screen) and one settings listener. The constructor installs a single
 * BinderInteractor.Listener on the base class through super.setListener. Each of its callbacks
 * fans the event out to a copy of the members list first, then to the settings listener if one is
 * set. The loading and member methods hand off to the base class's init, fetchMembers and
 * fetchOwnerCapabilities. release drops both kinds of listener before the base cleanup.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The chat's members interactor: the binder interactor, its events told to the chat screen's and
 * the settings' listeners.
 */
public class MembersInteractorImpl extends BinderInteractorImpl implements MembersInteractor {
    /**
     * There is no check for duplicates, so a listener added twice gets every event twice.
     */
    private final List<MembersListener> membersListeners = new ArrayList<>();
    /**
     * At most one; it is null until setListener and again after release, and while null, settings
     * events are skipped.
     */
    private MembersInteractor.Listener settingsListener;

    public MembersInteractorImpl() {
        // The base class's setListener is called explicitly because this class's own setListener
        // only stores the settings listener.
        super.setListener(new BinderInteractor.Listener() {
            @Override
            public void onBinderLoading() {
                if (settingsListener != null) {
                    settingsListener.onStateChanged(SyncState.SYNCING);
                }
            }

            @Override
            public void onBinderLoaded(boolean success) {
                // Iterates a copy so that a listener which adds listeners during the call does not
                // break the loop with a ConcurrentModificationException.
                for (MembersListener l : new ArrayList<>(membersListeners)) {
                    l.onRefresh();
                }
                // Members listeners refresh whatever the outcome. On failure the settings listener
                // gets FAILED alone; on success it gets the five calls below in this order, ending
                // with the binder's current members.
                if (settingsListener != null && !success) {
                    settingsListener.onStateChanged(SyncState.FAILED);
                } else if (settingsListener != null) {
                    settingsListener.onStateChanged(SyncState.SYNCED);
                    settingsListener.onPrepared();
                    settingsListener.onSynced();
                    settingsListener.onChatReady(true);
                    settingsListener.onMembersLoaded(getBinder().getMembers());
                }
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {
                for (MembersListener l : new ArrayList<>(membersListeners)) {
                    l.onSyncError(errorCode, message);
                }
                if (settingsListener != null) {
                    settingsListener.onStateChanged(SyncState.FAILED);
                    settingsListener.onFailed(errorCode, message);
                }
            }

            @Override
            public void onBinderUpdated() {
                for (MembersListener l : new ArrayList<>(membersListeners)) {
                    l.onBinderUpdated();
                }
                if (settingsListener != null) {
                    settingsListener.onRefreshed();
                }
            }

            @Override
            public void onBinderDeleted() {
                for (MembersListener l : new ArrayList<>(membersListeners)) {
                    l.onStopped();
                }
                if (settingsListener != null) {
                    settingsListener.onCleared();
                }
            }

            // Added members reach the settings listener as onMembersUpdated, the same call used
            // for updated members, so it cannot tell the two apart.
            @Override
            public void onBinderMembersAdded(List<Member> members) {
                for (MembersListener l : new ArrayList<>(membersListeners)) {
                    l.onMembersAdded(members);
                }
                if (settingsListener != null) {
                    settingsListener.onMembersUpdated(members);
                }
            }

            @Override
            public void onBinderMembersUpdated(List<Member> members) {
                for (MembersListener l : new ArrayList<>(membersListeners)) {
                    l.onMembersUpdated(members);
                }
                if (settingsListener != null) {
                    settingsListener.onMembersUpdated(members);
                }
            }

            @Override
            public void onBinderMembersDeleted(List<Member> members) {
                for (MembersListener l : new ArrayList<>(membersListeners)) {
                    l.onMembersRemoved(members);
                }
                if (settingsListener != null) {
                    settingsListener.onMembersRemoved(members);
                }
            }
        });
    }

    @Override
    public void addListener(MembersListener listener) {
        membersListeners.add(listener);
    }

    @Override
    public void setListener(MembersInteractor.Listener listener) {
        this.settingsListener = listener;
    }

    @Override
    public void loadBinder(UserBinder binder, Callback<Void> callback) {
        init(binder, callback);
    }

    @Override
    public void initChat(UserBinder binder, Callback<Void> callback) {
        init(binder, callback);
    }

    @Override
    public void loadMembers(Callback<List<Member>> callback) {
        fetchMembers(callback);
    }

    @Override
    public void fetchOwnerCap(Callback<Map<String, Object>> callback) {
        fetchOwnerCapabilities(callback);
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int accessType, String message, boolean notifyByEmail,
                              boolean notifyBySms, Callback<Void> callback) {
        // A new repository is made for each call, and the board id is read from getBinder() when
        // the invite is sent.
        new BinderRepositoryImpl().inviteMembers(getBinder().getBoardId(), invitees, accessType, message, notifyByEmail,
                notifyBySms, callback);
    }

    @Override
    public void release() {
        // Listeners are dropped before the base cleanup, so any event raised during or after
        // cleanup reaches no one.
        membersListeners.clear();
        settingsListener = null;
        cleanup();
    }
}
