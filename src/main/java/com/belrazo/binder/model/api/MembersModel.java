/*
 * Declares a board's members model: init binds a binder, fetchMembers reads its members, and
 * addMember and removeMember change them. Listener receives session, membership, progress and
 * error events until release.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The members of a board (a meet's participants), kept while listened to.
 */
public interface MembersModel extends ApiBase {
    /**
     * An event known only by its name, passed to Listener.onEvent.
     */
    final class Event {
        public final String name;

        public Event(String name) {
            this.name = name;
        }
    }

    interface Listener {
        void onSessionChanged(boolean isAvailable);

        void onMembersAdded(List<Member> members);

        void onMembersRemoved(List<Member> members);

        void onMembersChanged(List<Member> members);

        void onBinderDeleted();

        void onError(int errorCode, String message);

        void onEvent(Event event);

        void onProgress(Member member, long progress);

        void onFailure(int errorCode, String message);

        void onStarted();

        void onFinished();

        void onCleared();
    }

    void addListener(Listener listener);

    void init(UserBinder binder, Callback<Void> callback);

    /**
     * Delivers the members through the callback rather than returning them.
     */
    void fetchMembers(Callback<List<Member>> callback);

    /** Adds the user the member stands for to the board. */
    void addMember(Member member, Callback<Void> callback);

    void removeMember(Member member, Callback<Void> callback);

    void release();
}
