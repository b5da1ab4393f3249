/*
 * Talks presence to the server through the given Sdk. The first status listener added opens one
 * SUBSCRIBE_PRESENCE subscription, whose updates are parsed into Status objects and given to every
 * listener. Removing the last listener, or calling cleanup, closes it. queryStatus parses its
 * reply the same way, while setStatus and setOutOfOffice answer a Void callback.
 */
package com.belrazo.binder.model.api;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Presence through the server: QUERY_PRESENCE, SET_PRESENCE, SET_OUT_OF_OFFICE, and the
 * SUBSCRIBE_PRESENCE subscription that feeds the status listeners while any is added.
 */
public class OutOfOfficeStatusImpl implements OutOfOfficeStatus {
    private final Sdk sdk;
    private final List<StatusListener> listeners = new ArrayList<>();
    private String subscriptionId;

    public OutOfOfficeStatusImpl(Sdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void addStatusListener(StatusListener listener) {
        // Adding the same listener twice keeps one entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Later adds reuse the open subscription. The listener is registered under the id before
        // the request with that id is sent.
        if (subscriptionId == null) {
            subscriptionId = UUID.randomUUID().toString();
            sdk.subscribe(subscriptionId, new Sdk.SubscribeListener() {
                @Override
                public void onResponse(Response response, String id) {
                }

                @Override
                public void onUpdate(Response response, String id) {
                    List<Status> statuses = parse(response);
                    for (StatusListener l : new ArrayList<>(listeners)) {
                        l.onStatusesUpdated(statuses);
                    }
                }
            });
            Request req = new Request("SUBSCRIBE_PRESENCE");
            req.setId(subscriptionId);
            req.setSubscribe(true);
            sdk.send(req);
        }
    }

    @Override
    public void removeStatusListener(StatusListener listener) {
        listeners.remove(listener);
        // Removing the last listener closes the subscription, so the next add opens a new one.
        if (listeners.isEmpty()) {
            cleanup();
        }
    }

    @Override
    public void queryStatus(List<String> userIds, final Callback callback) {
        Request req = new Request("QUERY_PRESENCE");
        req.setId(UUID.randomUUID().toString());
        // Sends a copy of the ids, so later changes to the caller's list do not touch the request.
        req.put("user_ids", new ArrayList<>(userIds));
        sdk.send(req, ApiBase.reply(callback, OutOfOfficeStatusImpl::parse));
    }

    @Override
    public void setOutOfOffice(long start, long end, int index, String message, Callback<Void> callback) {
        Request req = new Request("SET_OUT_OF_OFFICE");
        req.setId(UUID.randomUUID().toString());
        req.put("start_time", start);
        req.put("end_time", end);
        req.put("index", index);
        req.put("message", message);
        send(req, callback);
    }

    @Override
    public void setStatus(int status, String title, String message, Callback<Void> callback) {
        Request req = new Request("SET_PRESENCE");
        req.setId(UUID.randomUUID().toString());
        req.put("status", status);
        req.put("title", title);
        req.put("message", message);
        send(req, callback);
    }

    @Override
    public void cleanup() {
        listeners.clear();
        // This also clears every listener, so cleanup alone ends all delivery.
        if (subscriptionId != null) {
            sdk.unsubscribe(subscriptionId);
            subscriptionId = null;
        }
    }

    private void send(Request req, final Callback<Void> callback) {
        sdk.send(req, ApiBase.reply(callback));
    }

    private static List<Status> parse(Response response) {
        List<Status> statuses = new ArrayList<>();
        for (PasswordPolicy s : ApiBase.items(response, "statuses")) {
            boolean ooo = s.getBoolean("is_ooo_enabled");
            // The out-of-office message stands in for the status only during the period.
            String json = ooo ? s.getString("out_of_office_message") : null;
            // If is_ooo_enabled is false, or there is no message string, message stays null and
            // the status keeps index -1 with the plain title and message fields. A message string
            // that is empty or not a JSON object gives index -1 with empty title and content.
            OutOfOfficeMessage message = json == null ? null : OutOfOfficeMessage.parse(json);
            // Example: enabled with {"index":2,"title":"Away","content":"Back soon"} gives index
            // 2, title Away and content Back soon, so hasMessage is true.
            statuses.add(new Status(s.getString("user_id"), s.getInt("status"), s.getLong("start_time"),
                    s.getLong("end_time"), message != null ? message.index : -1,
                    message != null ? message.title : s.getString("title"),
                    message != null ? message.content : s.getString("message"), ooo));
        }
        return statuses;
    }
}
