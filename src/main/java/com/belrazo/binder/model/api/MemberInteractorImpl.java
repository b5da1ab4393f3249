/*
 * Reuses the binder interactor for the member list by translating its listener calls into
 * member-list calls. setListener stores the member-list listener and hands the parent an adapter
 * that forwards each binder event. Loading, fetching and cleanup are inherited.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Member;

import java.util.List;

/**
 * The member list's interactor: the binder interactor, its events told in the member list's terms.
 */
public class MemberInteractorImpl extends BinderInteractorImpl implements MemberInteractor {
    private MemberInteractor.Listener memberListener;

    /**
     * Forwards to memberListener as it is read at call time, so replacing the listener redirects
     * events without needing a new adapter.
     */
    private final BinderInteractor.Listener adapter = new BinderInteractor.Listener() {
        @Override
        public void onBinderLoading() {
            memberListener.onSyncStarted();
        }

        @Override
        public void onBinderLoaded(boolean success) {
            // The success flag is not passed on: members are reported loaded, and the sync
            // finished, either way.
            memberListener.onMembersLoaded(false);
            memberListener.onSyncCompleted();
        }

        @Override
        public void onBinderLoadFailed(int errorCode, String message) {
            memberListener.onLoadError(errorCode, message);
        }

        @Override
        public void onBinderUpdated() {
            // A binder update other than to its members becomes an Event named "updated".
            memberListener.onEvent(new MemberInteractor.Event("updated"));
        }

        @Override
        public void onBinderMembersAdded(List<Member> members) {
            memberListener.onMembersAdded(members);
        }

        @Override
        public void onBinderMembersUpdated(List<Member> members) {
            memberListener.onMembersUpdated(members);
        }

        @Override
        public void onBinderMembersDeleted(List<Member> members) {
            memberListener.onMembersRemoved(members);
        }
    };

    @Override
    public void setListener(MemberInteractor.Listener listener) {
        this.memberListener = listener;
        // A null listener detaches the adapter from the parent instead of registering it.
        super.setListener(listener == null ? null : adapter);
    }

    @Override
    public BinderDetail getBinderDetail() {
        return getBinder();
    }

    @Override
    public void queryMembers(Callback<List<Member>> callback) {
        fetchMembers(callback);
    }

    @Override
    public void fetchMembers(boolean refresh, Callback<List<Member>> callback) {
        // Both member queries go through the inherited one-argument fetchMembers.
        fetchMembers(callback);
    }

    @Override
    public void release() {
        cleanup();
    }
}
