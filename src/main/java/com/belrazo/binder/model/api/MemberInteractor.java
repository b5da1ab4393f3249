/*
 * Declares the member-list interactor: init loads a binder, its members are fetched or queried,
 * and a single Listener hears loading, sync and member changes. Event carries any other change by
 * name.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;
import java.util.Map;

/**
 * The members of one binder, for its member list screen.
 */
public interface MemberInteractor extends ApiBase {

    /** A change of the binder other than its members. */
    final class Event {
        /**
         * The change's name, such as "updated", which MemberInteractorImpl sends for a binder
         * update.
         */
        public final String name;

        public Event(String name) {
            this.name = name;
        }
    }

    interface Listener {
        /**
         * MemberInteractorImpl calls this with false after each binder load, followed by
         * onSyncCompleted.
         */
        void onMembersLoaded(boolean updated);

        void onAddError(int errCode, String errMessage);

        void onLoadError(int errCode, String errMessage);

        void onEvent(Event event);

        void onMembersReset();

        void onMembersAdded(List<Member> members);

        void onMembersRemoved(List<Member> members);

        void onMembersUpdated(List<Member> members);

        void onMembersChanged();

        void onPresenceChanged(Member member, long presence);

        void onSyncStarted();

        void onSyncCompleted();
    }

    /**
     * Replaces any earlier listener; MemberInteractorImpl treats null as detaching.
     */
    void setListener(Listener listener);

    void init(UserBinder binder, Callback<Void> callback);

    BinderDetail getBinderDetail();

    void queryMembers(Callback<List<Member>> callback);

    void fetchMembers(boolean refresh, Callback<List<Member>> callback);

    void removeMember(Member member, Callback<Void> callback);

    void fetchOwnerCapabilities(Callback<Map<String, Object>> callback);

    void release();
}
