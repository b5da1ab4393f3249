package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;
import java.util.Map;

/**
 * One binder (conversation or meet) that a screen works on: it loads the binder and follows its
 * members and its own changes, and makes the member's requests on it. Events reach the listener on
 * the main looper; a listener overrides the ones it needs.
 */
public interface BinderInteractor extends ApiBase {

    enum State {
        LOADING, LOADED, FAILED
    }

    /** A change of the binder other than its members: its name, or the binder itself. */
    final class Event {
        public final String name;

        public Event(String name) {
            this.name = name;
        }
    }

    interface Listener {
        default void onBinderLoading() {
        }

        default void onBinderLoadSuccess(boolean succeed) {
        }

        default void onBinderLoaded(boolean success) {
        }

        default void onBinderLoadFailed(int errorCode, String message) {
        }

        default void onBinderUpToDate() {
        }

        default void onBinderUpdated() {
        }

        default void onBinderDeleted() {
        }

        default void onBinderThumbnailUpdated() {
        }

        default void onBinderUpdateFailed(int errorCode, String message) {
        }

        default void onBinderError(int errorCode, String message) {
        }

        default void onBinderEvent(Event event) {
        }

        default void onBinderMembersAdded(List<Member> members) {
        }

        default void onBinderMembersUpdated(List<Member> members) {
        }

        default void onBinderMembersDeleted(List<Member> members) {
        }

        default void onMembersCreated(List<Member> members) {
        }

        default void onMembersUpdated(List<Member> members) {
        }

        default void onMembersDeleted(List<Member> members) {
        }

        default void onMemberActivity(Member member, long seconds) {
        }

        default void onMemberReadUpdated(Member member, long readBitmap) {
        }

        default void onStateChanged(State state) {
        }
    }

    void setListener(Listener listener);

    /** The same; events always arrive on the main looper, so the handler is not used. */
    default void setListener(Listener listener, Object handler) {
        setListener(listener);
    }

    /** Loads the binder and follows it until cleanup; the callback hears the first load. */
    void init(UserBinder binder, Callback<Void> callback);

    default void load(UserBinder binder, Callback<Void> callback) {
        init(binder, callback);
    }

    /** The loaded binder itself, or null before init. */
    BinderDetail getBinder();

    void fetchMembers(Callback<List<Member>> callback);

    default void queryMembers(boolean refresh, Callback<List<Member>> callback) {
        fetchMembers(callback);
    }

    void renameBinder(String name, Callback<Void> callback);

    /** The current user leaves the binder. */
    void leave(Callback<Void> callback);

    void removeMember(Member member, Callback<Void> callback);

    /** {has_board_owner_delegate: whether the binder is left without an owner}. */
    void fetchOwnerCapabilities(Callback<Map<String, Object>> callback);

    void updateTags(Map<String, String> tags, Callback<Void> callback);

    /**
     * Invites people to the binder by user id, by email, or by unique id (same org) and
     * org-qualified unique ids (other orgs); the access type, message and flags are the invite's.
     */
    void inviteMembers(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
                       List<Map<String, Object>> externalUsers, int accessType, String message,
                       boolean notifyByEmail, boolean notifyBySms, boolean addDirectly, Callback<Void> callback);

    void cleanup();
}
