/*
 * Keeps a live, ordered map of the user's call logs keyed by call id, and reports changes to it.
 * init must run first, since it sets the user id that every list and create request targets.
 * subscribe drops any earlier subscription, registers a listener under a fresh id, then asks for
 * the "call_logs" list with that id: the first reply fills the map, and later pushes create,
 * update or remove entries. createCallLog and updateStatus send one-off requests.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The "call_logs" list of the user's object, with CREATE_CALL_LOG and UPDATE_CALL_LOG.
 */
public class UserCallLogsInteractorImpl implements UserCallLogsInteractor {
    private final Sdk sdk = BoardRequestClient.getSdk();
    private String userId;
    private UserCallLogsListener listener;
    private String subscriptionId;
    /**
     * Insertion-ordered, so callers get logs in the order the server first listed them; emptied by
     * cleanup.
     */
    private final Map<String, UserCallLog> logs = new LinkedHashMap<>();

    @Override
    public void init(Contact user, UserCallLogsListener listener) {
        this.userId = user.getUserId();
        this.listener = listener;
    }

    @Override
    public void subscribe(final Callback<List<UserCallLog>> callback) {
        // Drops the old subscription and its entries, so two listeners never feed the same map.
        cleanup();
        subscriptionId = UUID.randomUUID().toString();
        // The listener is registered before the list request below goes out, under the same id
        // that request carries.
        sdk.subscribe(subscriptionId, new Sdk.SubscribeListener() {
            @Override
            public void onResponse(Response response, String id) {
                if (!response.isSuccess()) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                    return;
                }
                // Stores each listed entry, and an id already held keeps its object. The callback
                // gets a copy, so later changes to the map don't alter its list.
                for (PasswordPolicy item : ApiBase.items(response, "call_logs")) {
                    log(item.getString("id"), true);
                }
                if (callback != null) {
                    callback.onCompleted(new ArrayList<>(logs.values()));
                }
            }

            @Override
            public void onUpdate(Response response, String id) {
                List<UserCallLog> created = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
                for (PasswordPolicy item : ApiBase.items(response, "call_logs")) {
                    String logId = item.getString("id");
                    String operation = item.getString("operation");
                    // A removed id that was never held is ignored. Any other operation counts as
                    // updated if the id was held before this push, else as created, because
                    // containsKey is checked before log adds the entry.
                    if ("DELETE".equals(operation)) {
                        UserCallLog gone = logs.remove(logId);
                        if (gone != null) {
                            deleted.add(gone);
                        }
                    } else {
                        (logs.containsKey(logId) ? updated : created).add(log(logId, true));
                    }
                }
                // Listeners hear created, then updated, then deleted, and only for groups that are
                // not empty.
                if (listener != null) {
                    if (!created.isEmpty()) {
                        listener.onUserCallLogsCreated(created);
                    }
                    if (!updated.isEmpty()) {
                        listener.onUserCallLogsUpdated(updated);
                    }
                    if (!deleted.isEmpty()) {
                        listener.onUserCallLogsDeleted(deleted);
                    }
                }
            }
        });
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(subscriptionId);
        req.setObjectId(userId);
        req.addParam("property", "call_logs");
        req.setSubscribe(true);
        sdk.send(req);
    }

    @Override
    public void createCallLog(CallLogRequest request, final Callback<UserCallLog> callback) {
        Request req = new Request("CREATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(userId);
        req.addParam("status", request.status);
        req.addParam("type", request.type);
        req.addParam("state", request.state);
        req.addParam("session_key", request.meetId);
        req.addParam("board_id", request.boardId);
        req.addParam("peer_user_id", request.peerUserId);
        req.addParam("peer_sip_address", request.sipAddress);
        // The reply's call_id maps to the held entry when the subscription already has it, else to
        // a new entry that is not stored, so a later push still reports it as created.
        sdk.send(req, ApiBase.reply(callback, response -> log(response.getContent().getString("call_id"), false)));
    }

    @Override
    public void updateStatus(UserCallLog callLog, int status, final Callback<Void> callback) {
        Request req = new Request("UPDATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        // Targets the log item inside the object the log belongs to.
        req.setObjectId(callLog.getObjectId());
        req.setItemId(callLog.getId());
        req.addParam("status", status);
        sdk.send(req, ApiBase.reply(callback));
    }

    @Override
    public void cleanup() {
        if (subscriptionId != null) {
            sdk.unsubscribe(subscriptionId);
            subscriptionId = null;
        }
        logs.clear();
    }

    /** The entry for a call id; the same object while subscribed once kept. */
    private UserCallLog log(String callId, boolean keep) {
        // With keep false, the held object is still returned when present; only a new one goes
        // unstored.
        UserCallLog log = logs.get(callId);
        if (log == null) {
            log = new UserCallLog();
            log.setObjectId(userId);
            log.setId(callId);
            if (keep) {
                logs.put(callId, log);
            }
        }
        return log;
    }

}
