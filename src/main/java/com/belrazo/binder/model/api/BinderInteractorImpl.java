/*
 * Loads one binder by subscribing to its member list: the first answer becomes load events, and
 * later pushes become member added, updated and deleted events. Changes to the binder itself come
 * through a board listener added to the core and matched against the current binder. Every request
 * goes through one path that adds the loaded board id and key/value parameters; init calls cleanup
 * first, and cleanup drops the subscription and the board listener.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The binder interactor over the server: it subscribes to the binder's member list and hears the
 * binder's own changes through the user's board subscription.
 */
public class BinderInteractorImpl implements BinderInteractor {
    private static final String TAG = "BinderInteractor";

    protected final Sdk sdk = BoardRequestClient.getSdk();
    private Listener listener;
    private UserBinder binder;
    private BinderDetail detail;
    private String membersSubscription;

    /**
     * Ignores created boards; an update or deletion is passed on only when a listener is set, init
     * has run and the list contains the current binder by equals.
     */
    private final BinderEvents.BinderEventListener boardListener = new BinderEvents.BinderEventListener() {
        @Override
        public void onUserBindersCreated(List<UserBinder> binders) {
        }

        @Override
        public void onUserBindersUpdated(List<UserBinder> binders) {
            if (listener != null && binder != null && binders.contains(binder)) {
                // An update fires two callbacks in this order: onBinderUpdated, then onBinderEvent
                // with the name "updated".
                listener.onBinderUpdated();
                listener.onBinderEvent(new Event("updated"));
            }
        }

        @Override
        public void onUserBindersDeleted(List<UserBinder> binders) {
            if (listener != null && binder != null && binders.contains(binder)) {
                listener.onBinderDeleted();
            }
        }
    };

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void init(UserBinder binder, final Callback<Void> callback) {
        // Clearing first means a second init drops the earlier subscription and board listener
        // before this binder replaces them.
        cleanup();
        this.binder = binder;
        // The detail starts with only the board id; onLoaded counts the binder as found only when
        // the answer succeeded and the detail has a name.
        this.detail = new BinderDetail();
        this.detail.setBoardId(binder.getBoardId());
        if (listener != null) {
            listener.onBinderLoading();
            listener.onStateChanged(State.LOADING);
        }
        // The random id names both the subscription and the RETRIEVE_LIST request, so the first
        // answer goes to onResponse and later pushes go to onUpdate; the listener is registered
        // before the request goes out.
        membersSubscription = UUID.randomUUID().toString();
        sdk.subscribe(membersSubscription, new Sdk.SubscribeListener() {
            @Override
            public void onResponse(Response response, String id) {
                onLoaded(response, callback);
            }

            @Override
            public void onUpdate(Response response, String id) {
                onMembersChanged(response.getContent());
            }
        });
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(membersSubscription);
        req.setObjectId(detail.getBoardId());
        req.put("property", "members");
        req.setSubscribe(true);
        sdk.send(req);
        // Added on every init; cleanup removes it only while a member subscription is held.
        BelrazoCore.getInstance().addBinderListener(boardListener);
    }

    /**
     * On success the listener hears load success, loaded, state LOADED and up to date, in that
     * order; on failure it and the callback get a fixed 404 "No such binder", whatever the
     * server's error.
     */
    private void onLoaded(Response response, Callback<Void> callback) {
        boolean found = response.isSuccess() && detail.getName() != null;
        Log.d(TAG, "load binder {}: {}", detail.getBoardId(), found);
        if (listener != null) {
            if (found) {
                listener.onBinderLoadSuccess(true);
                listener.onBinderLoaded(true);
                listener.onStateChanged(State.LOADED);
                listener.onBinderUpToDate();
            } else {
                listener.onBinderLoadFailed(404, "No such binder");
                listener.onStateChanged(State.FAILED);
            }
        }
        if (callback != null) {
            if (found) {
                callback.onCompleted(null);
            } else {
                callback.onError(404, "No such binder");
            }
        }
    }

    /**
     * Updates with no members list, or with no listener set, are ignored.
     */
    private void onMembersChanged(PasswordPolicy content) {
        List<PasswordPolicy> changes = content == null ? null : content.getList("members");
        if (changes == null || listener == null) {
            return;
        }
        List<Member> added = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
        // Each change goes by its operation: "ADD" to added, "DELETE" to deleted, anything else or
        // none to updated; ADD a, DELETE b, MODIFY c gives added [a], deleted [b], updated [c],
        // and each non-empty group fires its two callbacks.
        for (PasswordPolicy change : changes) {
            Member m = new Member(detail.getBoardId(), change.getString("id"));
            String op = change.getString("operation");
            ("ADD".equals(op) ? added : "DELETE".equals(op) ? deleted : updated).add(m);
        }
        if (!added.isEmpty()) {
            listener.onBinderMembersAdded(added);
            listener.onMembersCreated(added);
        }
        if (!updated.isEmpty()) {
            listener.onBinderMembersUpdated(updated);
            listener.onMembersUpdated(updated);
        }
        if (!deleted.isEmpty()) {
            listener.onBinderMembersDeleted(deleted);
            listener.onMembersDeleted(deleted);
        }
    }

    @Override
    public BinderDetail getBinder() {
        return detail;
    }

    /**
     * Makes no request: it returns the detail's members at once, or an empty list before init.
     */
    @Override
    public void fetchMembers(Callback<List<Member>> callback) {
        if (callback != null) {
            callback.onCompleted(detail == null ? Collections.<Member>emptyList() : detail.getMembers());
        }
    }

    @Override
    public void renameBinder(String name, Callback<Void> callback) {
        send("BOARD_UPDATE", callback, "name", name);
    }

    @Override
    public void leave(Callback<Void> callback) {
        send("BOARD_LEAVE", callback);
    }

    @Override
    public void removeMember(Member member, Callback<Void> callback) {
        send("BOARD_REMOVE_MEMBER", callback, "user_id", member.getUserId());
    }

    @Override
    public void fetchOwnerCapabilities(final Callback<Map<String, Object>> callback) {
        // Reads the flag from the answer's content into a one-entry map; the callback is called
        // directly, so it must not be null.
        request("BOARD_READ_OWNER_CAP", (response, id) -> {
            if (response.isSuccess()) {
                Map<String, Object> caps = new HashMap<>();
                caps.put("has_board_owner_delegate", response.getContent().getBoolean("has_board_owner_delegate"));
                callback.onCompleted(caps);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    @Override
    public void updateTags(Map<String, String> tags, Callback<Void> callback) {
        send("BOARD_UPDATE", callback, "tags", new HashMap<>(tags));
    }

    @Override
    public void inviteMembers(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
                              List<Map<String, Object>> externalUsers, int accessType, String message,
                              boolean notifyByEmail, boolean notifyBySms, boolean addDirectly, Callback<Void> callback) {
        send("BOARD_INVITE", callback, "user_ids", userIds, "emails", emails, "unique_ids", uniqueIds, "team_ids", teamIds,
                "external_users", externalUsers, "access_type", accessType, "message", message,
                "notify_by_email", notifyByEmail, "notify_by_sms", notifyBySms, "add_directly", addDirectly);
    }

    /** Sends a request on this binder; the callback hears success (null) or the error. */
    protected void send(String command, final Callback<Void> callback, Object... params) {
        request(command, ApiBase.reply(callback), params);
    }

    protected void request(String command, Sdk.ResponseHandler handler, Object... params) {
        Request req = new Request(command);
        req.setRequestId(UUID.randomUUID().toString());
        // Before init there is no detail, so the board id sent is null.
        req.put("board_id", detail == null ? null : detail.getBoardId());
        // Reads params two at a time as key and value; an odd last entry is skipped, so ("name",
        // "X", "y") sends only name=X, and each key must be a String.
        for (int i = 0; i + 1 < params.length; i += 2) {
            req.put((String) params[i], params[i + 1]);
        }
        sdk.send(req, handler);
    }

    @Override
    public void cleanup() {
        // Does nothing when no subscription is held, so a second call has no effect; the listener,
        // binder and detail stay as they were.
        if (membersSubscription != null) {
            sdk.unsubscribe(membersSubscription);
            membersSubscription = null;
            BelrazoCore.getInstance().removeBinderListener(boardListener);
        }
    }
}
