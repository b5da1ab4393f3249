package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

/**
 * The members of one chat, for the chat screen and its settings: loading the chat, its member
 * list and inviting to it. Listeners hear the changes on the main looper.
 */
public interface MembersInteractor extends ApiBase {

    enum SyncState {
        SYNCING, SYNCED, FAILED
    }

    /** A change of the chat other than its members. */
    final class MembersEvent {
        public final String name;

        public MembersEvent(String name) {
            this.name = name;
        }
    }

    /** What the chat screen hears. */
    interface MembersListener {
        void onRefresh();

        void onCallStarted(boolean started);

        void onSyncError(int errorCode, String message);

        void onMembersAdded(List<Member> members);

        void onMembersRemoved(List<Member> members);

        void onMembersUpdated(List<Member> members);

        void onBinderUpdated();

        void onBinderChanged();

        void onFailed(int errorCode, String message);

        void onMemberProgress(Member member, long progress);

        void onStopped();

        void onEvent(MembersEvent event);
    }

    /** What the chat settings hear. */
    interface Listener {
        void onPrepared();

        void onSynced();

        void onRefreshed();

        void onCleared();

        void onFailed(int code, String message);

        void onStateChanged(SyncState newState);

        void onWarning(int code, String message);

        void onChatReady(boolean chatReady);

        void onMembersUpdated(List<Member> members);

        void onMembersLoaded(List<Member> members);

        void onMembersRemoved(List<Member> members);

        void onProgress(Member member, long inviteStatus);
    }

    void addListener(MembersListener listener);

    void setListener(Listener listener);

    void loadBinder(UserBinder binder, Callback<Void> callback);

    void initChat(UserBinder binder, Callback<Void> callback);

    void loadMembers(Callback<List<Member>> callback);

    void fetchOwnerCap(Callback<Map<String, Object>> callback);

    /** Invites people to the chat, with the invite's access type, message and flags. */
    void inviteMembers(InviteesVO invitees, int accessType, String message, boolean notifyByEmail,
                       boolean notifyBySms, Callback<Void> callback);

    void release();
}
