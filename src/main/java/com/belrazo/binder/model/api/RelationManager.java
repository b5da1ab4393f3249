/*
 * Keeps a cache of contact relations keyed by relation id and uses the Sdk to list, create and
 * confirm relations. init must run first to supply the Sdk and the RelationListener.
 * retrieveRelations opens one subscription. Its first response fills the cache and goes to the
 * caller's callback, while later pushed updates are merged into the same cache and reported to the
 * listener as added, updated and removed batches. The create and confirm calls are one-shot
 * requests whose results go only to their callbacks and do not touch the cache, and release ends
 * the subscription and empties the cache.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * this class is used to subscribe the relation updates and create/confirm relations
 */
public final class RelationManager implements RelationService {
    private final static String TAG = "RelationManager";

    /**
     * Set by init; every request method reads it, so init must be called before any of them.
     */
    private Sdk sdk;
    private RelationListener listener;
    /**
     * Id of the open relations subscription, or null when none is open; unsubscribe uses it and
     * then resets it to null.
     */
    private String requestId = null;
    /**
     * Cache of relations by id, shared by the initial list and the pushed updates; ADD reuses an
     * existing instance, so callers keep seeing the same object for a given id.
     */
    private final Map<String, ContactMember> relations = new HashMap<String, ContactMember>();

    @Override
    public void init(Sdk sdk, RelationListener l) {
        this.sdk = sdk;
        this.listener = l;
    }

    @Override
    public void retrieveRelations(final ApiBase.Callback<Collection<ContactMember>> callback) {
        if (sdk == null) {
            throw new IllegalStateException("mBinderSdk must not be null");
        }

        // Drops any earlier subscription first, so after repeated calls only the newest request id
        // is kept and can be unsubscribed later.
        unsubscribe();
        Request request = new Request("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // The listener is registered under the id before the request is sent, so a reply already
        // has a handler when it arrives; onResponse carries the full list and onUpdate carries
        // later changes.
        sdk.subscribe(requestId, new Sdk.SubscribeListener() {
            @Override
            public void onUpdate(Response response, String binderId) {
                handleRelationsUpdated(response);
            }

            @Override
            public void onResponse(Response response, String binderId) {
                handleRelationsResponse(response, callback);
            }
        });
        request.setRequestId(requestId);
        request.setSessionKey(sdk.getSessionKey());
        request.addParam("property", "relations");
        // Marks the request as a subscription, matching the sdk.subscribe call above, rather than
        // a one-shot request.
        request.setSubscribe(true);
        sdk.send(request);
    }

    @Override
    public void createRelation(String firstName, String lastName,
                               String email, String id,
                               final ApiBase.Callback<ContactMember> callback) {
        // Email is the only required field; the names and the unique id below are added to the
        // request only when non-empty.
        if (StringUtils.isEmpty(email)) {
            throw new IllegalArgumentException("email cannot be empty!");
        }
        Log.i(TAG, "createRelation: ");
        Request request = new Request("CREATE_RELATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setSessionKey(sdk.getSessionKey());
        if (!StringUtils.isEmpty(firstName)) {
            request.addParam("first_name", firstName);
        }
        if (!StringUtils.isEmpty(lastName)) {
            request.addParam("last_name", lastName);
        }
        request.addParam("email", email);
        if (!StringUtils.isEmpty(id)) {
            request.addParam("unique_id", id);
        }
        request.addOption("supress_invite_feed", Boolean.valueOf(true));
        sdk.send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // On success the callback gets a new ContactMember built from relation_id, or null
                // when the response has no content. The new relation is not put in the cache,
                // which only the subscription fills. A null callback is allowed and simply drops
                // the result.
                if (response.isSuccess()) {
                    ContactMember relation = null;
                    PasswordPolicy content = response.getContent();
                    if (content != null) {
                        String id = content.getString("relation_id");
                        relation = new ContactMember(sdk.getSessionKey(), id);
                    }
                    if (callback != null) {
                        callback.onCompleted(relation);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void createRelationByQrToken(String qrToken,
                                        final ApiBase.Callback<ContactMember> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        Log.i(TAG, "createRelationWithQRToken: ");
        Request request = new Request("CREATE_RELATION_VIA_QR_TOKEN");
        request.setRequestId(UUID.randomUUID().toString());
        request.setSessionKey(sdk.getSessionKey());
        // An empty token is left out of the request rather than rejected, so the request is still
        // sent.
        if (!StringUtils.isEmpty(qrToken)) {
            request.addParam("qr_token", qrToken);
        }
        sdk.send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                if (response.isSuccess()) {
                    ContactMember relation = null;
                    PasswordPolicy content = response.getContent();
                    if (content != null) {
                        String id = content.getString("relation_id");
                        relation = new ContactMember(sdk.getSessionKey(), id);
                    }

                    if (callback != null) {
                        callback.onCompleted(relation);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void confirmRelation(ContactMember relation, final ApiBase.Callback<String> callback) {
        // Only a null relation is rejected; its relation id is sent as it is.
        if (relation == null) {
            throw new IllegalArgumentException("relation cannot be empty!");
        }
        Log.i(TAG, "confirmRelation: ");
        Request request = new Request("CONFIRM_RELATION");
        request.setRequestId(UUID.randomUUID().toString());
        request.setSessionKey(sdk.getSessionKey());
        request.addParam("relation_id", relation.getRelationId());
        sdk.send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // The callback receives board_id from the response, or null when the response has
                // no content.
                if (response.isSuccess()) {
                    String boardId = null;
                    PasswordPolicy content = response.getContent();
                    if (content != null) {
                        boardId = content.getString("board_id");
                    }
                    if (callback != null) {
                        callback.onCompleted(boardId);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void release() {
        // Ends the subscription before clearing the cache; the Sdk and listener from init stay
        // set, so retrieveRelations can be called again afterwards.
        unsubscribe();
        relations.clear();
    }

    /**
     * Applies a pushed batch of operations to the cache and collects them into three lists. A
     * failed response is ignored silently, and missing content or a missing relations list is
     * logged and ignored. Example: [ADD a, UPDATE b not cached, DELETE c cached, MOVE d] caches a,
     * removes c, drops b and the unrecognised d, then calls only onRelationsAdded([a]) and
     * onRelationsRemoved([c]).
     */
    private void handleRelationsUpdated(Response response) {
        if (response.isSuccess()) {
            PasswordPolicy content = response.getContent();
            if (content == null) {
                Log.w(TAG, "handleRelationsUpdated: no response content!");
                return;
            }

            List<PasswordPolicy> items = content.getList("relations");
            if (items == null) {
                Log.w(TAG, "handleRelationsUpdated: no relations data!");
                return;
            }

            List<ContactMember> added = null;
            List<ContactMember> updated = null;
            List<ContactMember> removed = null;
            for (PasswordPolicy item : items) {
                String action = item.getString("operation");
                String id = item.getString("id");
                // An ADD for an id that is already cached reuses that instance and is still
                // reported as added.
                if ("ADD".equals(action)) {
                    ContactMember relation = relations.get(id);
                    if (relation == null) {
                        relation = new ContactMember(sdk.getSessionKey(), id);
                        relations.put(id, relation);
                    }

                    if (added == null) {
                        added = new ArrayList<ContactMember>();
                    }
                    added.add(relation);
                } else if ("UPDATE".equals(action)) {
                    ContactMember relation = relations.get(id);
                    if (relation != null) {
                        if (updated == null) {
                            updated = new ArrayList<ContactMember>();
                        }
                        updated.add(relation);
                    }
                } else if ("DELETE".equals(action)) {
                    // remove both drops the entry and tells whether it existed, so a DELETE for an
                    // id that was never cached is not reported.
                    ContactMember relation = relations.remove(id);
                    if (relation != null) {
                        if (removed == null) {
                            removed = new ArrayList<ContactMember>();
                        }
                        removed.add(relation);
                    }
                }
            }

            // Batches go out in the fixed order added, updated, removed, and empty ones are
            // skipped; with no listener the cache is still updated.
            if (listener != null) {
                if (added != null && !added.isEmpty()) {
                    listener.onRelationsAdded(added);
                }

                if (updated != null && !updated.isEmpty()) {
                    listener.onRelationsUpdated(updated);
                }

                if (removed != null && !removed.isEmpty()) {
                    listener.onRelationsRemoved(removed);
                }
            }
        }
    }

    /**
     * Handles the subscription's first response. The callback gets the cache's values view, not a
     * copy, so later pushed updates show up in the collection the caller holds.
     */
    private void handleRelationsResponse(final Response response,
                                         final ApiBase.Callback<Collection<ContactMember>> callback) {
        if (response.getStatus() == Response.Status.SUCCESS) {
            Log.d(TAG, "handleRelationsResponse: {}", response);
            Collection<ContactMember> relations = collectRelations(response.getContent());
            if (callback != null) {
                callback.onCompleted(relations);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        }
    }

    /**
     * Merges the listed ids into the cache without removing ids that are absent, so entries from
     * earlier responses remain. Null data or a missing list returns the cache unchanged; for
     * example, a cache holding a plus a list [b] yields the values {a, b}.
     */
    private Collection<ContactMember> collectRelations(PasswordPolicy data) {
        if (data != null) {
            List<PasswordPolicy> items = data.getList("relations");
            if (items == null) {
                return relations.values();
            }
            for (PasswordPolicy item : items) {
                String id = item.getString("id");
                ContactMember relation = relations.get(id);
                if (relation == null) {
                    relation = new ContactMember(sdk.getSessionKey(), id);
                    relations.put(id, relation);
                }
            }
        }
        return relations.values();
    }

    /**
     * Does nothing when no subscription is open; resetting requestId turns a second call into a
     * no-op.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(requestId)) {
            sdk.unsubscribe(requestId);
            requestId = null;
        }
    }
}
