/*
 * Keeps the current user's contacts in a map keyed by user id. subscribeContacts first clears any
 * earlier subscription, then registers a listener under a fresh request id and sends the
 * subscribing request. The first answer fills the map and goes to both the listener and the
 * callback, and later updates are applied as adds, updates and removals. cleanup ends the
 * subscription and empties the map, and init must run first because every path uses the sdk.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Lists the "contacts" of the current user's object; each entry's id is the contact's user id.
 */
public class ContactsServiceImpl implements ContactsService {
    private static final String TAG = "ContactsServiceImpl";

    private Sdk sdk;
    private Listener listener;
    /**
     * Id of the live subscription, or null when there is none; request(true) reuses it so the
     * server's updates reach the listener registered under it.
     */
    private String requestId;
    /** Contacts by user id; the same object is handed out for an id while subscribed. */
    private final Map<String, SimpleContact> contacts = new LinkedHashMap<>();

    @Override
    public void init(Sdk sdk, Listener listener) {
        this.sdk = sdk;
        this.listener = listener;
    }

    @Override
    public void subscribeContacts(final Callback<Collection<SimpleContact>> callback) {
        // Drops any earlier subscription and cached contacts, so calling this twice leaves one
        // subscription and no stale entries.
        cleanup();
        requestId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, so the first answer cannot arrive
        // with nobody listening.
        sdk.subscribe(requestId, new Sdk.SubscribeListener() {
            @Override
            public void onResponse(Response response, String id) {
                if (!response.isSuccess()) {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                    return;
                }
                // Entries are put by id, so a repeated id in one answer leaves a single entry, and
                // the later item replaces the earlier one.
                for (SimpleContact c : parse(response)) {
                    contacts.put(c.getId(), c);
                }
                if (listener != null) {
                    listener.onContactsLoaded(new ArrayList<>(contacts.values()));
                }
                if (callback != null) {
                    callback.onCompleted(new ArrayList<>(contacts.values()));
                }
            }

            @Override
            public void onUpdate(Response response, String id) {
                applyChanges(response);
            }
        });
        sdk.send(request(true));
    }

    @Override
    public void retrieveContacts(final Callback<Collection<SimpleContact>> callback) {
        sdk.send(request(false), ApiBase.reply(callback, this::parse));
    }

    @Override
    public void cleanup() {
        if (requestId != null) {
            sdk.unsubscribe(requestId);
            requestId = null;
        }
        contacts.clear();
    }

    private Request request(boolean subscribe) {
        Request req = new Request("RETRIEVE_LIST");
        // A one-off fetch gets its own random id, so its answer is not mistaken for an update of
        // the subscription.
        req.setRequestId(subscribe ? requestId : UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.addParam("property", "contacts");
        req.setSubscribe(subscribe);
        return req;
    }

    private List<SimpleContact> parse(Response response) {
        List<SimpleContact> result = new ArrayList<>();
        for (PasswordPolicy item : ApiBase.items(response, "contacts")) {
            String userId = item.getString("id");
            // Reusing the cached object keeps one SimpleContact per id while subscribed; with an
            // empty map, every item gets a new object.
            SimpleContact known = contacts.get(userId);
            result.add(known != null ? known : new SimpleContact(sdk.getUserId(), userId));
        }
        return result;
    }

    /** ADD of a new id reports it loaded, UPDATE of a known one updated, DELETE removed. */
    private void applyChanges(Response response) {
        List<PasswordPolicy> items = ApiBase.items(response, "contacts");
        // A failed answer, or one with no items, is logged and changes nothing.
        if (!response.isSuccess() || items.isEmpty()) {
            Log.w(TAG, "applyChanges: no contacts in {}", response);
            return;
        }
        List<SimpleContact> added = new ArrayList<>(), updated = new ArrayList<>(), removed = new ArrayList<>();
        for (PasswordPolicy item : items) {
            String userId = item.getString("id");
            String operation = item.getString("operation");
            SimpleContact known = contacts.get(userId);
            // An ADD for an id already held, or an UPDATE or DELETE for an unknown id, matches no
            // branch and is ignored; for example, a DELETE of u2 before u2 was added reports
            // nothing.
            if ("ADD".equals(operation) && known == null) {
                SimpleContact c = new SimpleContact(sdk.getUserId(), userId);
                contacts.put(userId, c);
                added.add(c);
            } else if ("UPDATE".equals(operation) && known != null) {
                updated.add(known);
            } else if ("DELETE".equals(operation) && known != null) {
                contacts.remove(userId);
                removed.add(known);
            }
        }
        // Each kind is reported at most once per answer and only when its list is not empty, in
        // the order added, updated, removed.
        if (listener != null) {
            if (!added.isEmpty()) {
                listener.onContactsLoaded(added);
            }
            if (!updated.isEmpty()) {
                listener.onSimpleContactsUpdated(updated);
            }
            if (!removed.isEmpty()) {
                listener.onSimpleContactsRemoved(removed);
            }
        }
    }
}
