/*
 * Keeps an ordered in-memory cache of organization members and pages through the server's
 * SEARCH_ORG_MEMBER request to fill it. Every fetch, refresh and keyword search goes through
 * requestMembers, which builds the request, drops members rejected by shouldInclude and reports a
 * next-page sequence only when a full page came back. Apart from close, only loadPages writes the
 * shared PageState: a start sequence of zero or less replaces the cache, and a positive one
 * appends a page of up to 100. deliverCached reads that state back, while fetchPage and search
 * bypass it. The first full load runs at construction when connected, otherwise when a connection
 * arrives and the cache is still empty.
 */
package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.model.util.CollectionUtils;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

final class OrgMemberCache {
    private static final String TAG = "OrgMemberCache";

    private final Sdk client;
    private final GroupManager groupSource;
    private final BelrazoCore connectionMonitor;
    /**
     * Cache and paging cursor shared by loadPages, deliverCached and close.
     */
    private final PageState state = new PageState();

    /**
     * Registered only when construction finds no connection, and removed only by close. Any later
     * reconnect that finds the cache empty, as after a failed load, starts a fresh full load.
     */
    private final BelrazoCore.ConnectionListener connectionListener = new BelrazoCore.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connected) {
            if (connected && state.users.isEmpty()) {
                loadPages(true, 0, null);
            }
        }
    };

    OrgMemberCache(Sdk sdk, GroupManager groupSource) {
        client = sdk;
        this.groupSource = groupSource;

        connectionMonitor = BelrazoCore.getInstance();
        if (connectionMonitor.isConnected()) {
            loadPages(true, 0, null);
        } else {
            connectionMonitor.addConnectionListener(connectionListener);
        }
    }

    /**
     * Answers from the cache without a request, in the cache's insertion order, passing only
     * internal users when includeRelation is false. hasMore and nextSequence are those of the last
     * successful loadPages, so a caller can continue with loadPages using that nextSequence.
     */
    void deliverCached(boolean includeRelation, ContactManager.SearchCallback callback) {
        List<Contact> available;

        final Collection<Contact> cache = state.users.values();
        available = new ArrayList<>(cache.size());
        if (includeRelation) {
            available.addAll(cache);
        } else {
            for (Contact user : cache) {
                if (user.isInternalUser()) {
                    available.add(user);
                }
            }
        }

        callback.onSearchResults(available, state.hasMore, state.nextSequence);
    }

    void loadPages(boolean includeRelation, final long startSequence, final ContactManager.SearchCallback callback) {
        // A start of zero or less rebuilds the whole cache; any positive start appends one page
        // after the cached members.
        final boolean replace = startSequence <= 0;
        final int requestedPageSize;
        if (replace) {
            if (state.users.isEmpty()) {
                Log.d(TAG, "retrieve pages for cache at first time...");
                requestedPageSize = 1000;
            } else {
                // A refresh asks for one more than the raw count already loaded, so a single
                // request covers the whole cache and still shows whether more remain. For example,
                // loadedCount 1500 gives a page of 1501, while 300 gives 1000.
                requestedPageSize = Math.max(state.loadedCount + 1, 1000);
                Log.d(TAG, "refresh existing pages...");
            }
        } else {
            Log.d(TAG, "retrieve next page...");
            requestedPageSize = 100;
        }
        // The cache always requests relation users too; includeRelation only filters what this
        // call's callback receives, so one cache serves both kinds of caller.
        requestPage(true, startSequence, requestedPageSize, new PageCallback() {
            @Override
            public void onSuccess(List<Contact> items, Long nextSequence, int totalCount) {
                final LinkedHashMap<String, Contact> newUserMap;
                final List<Contact> availableItems = new ArrayList<>(items.size());
                // Replacing builds a fresh map, while appending writes straight into the cache.
                if (replace) {
                    newUserMap = new LinkedHashMap<>(items.size());
                } else {
                    newUserMap = state.users;
                }

                for (Contact item : items) {
                    final String key = userKey(item);
                    // Taking the key out of the cache and putting it back keeps the already cached
                    // Contact instance rather than the new one, and in append mode moves that
                    // member to the end of the order. In replace mode this also leaves in the
                    // cache only the members the refresh did not return.
                    final Contact cached = state.users.remove(key);
                    if (cached != null) {
                        item = cached;
                    }

                    // In replace mode a non-null old value means the response held the same key
                    // twice, and the later item takes the slot. In append mode the remove above
                    // returns the earlier copy, which is kept, and nothing is logged.
                    final Contact old = newUserMap.put(key, item);
                    if (old != null) {
                        Log.d(TAG, "duplicated user(key={}, old={}, new={})", key, old, item);
                    }

                    if (includeRelation || item.isInternalUser()) {
                        availableItems.add(item);
                    }
                }

                if (replace) {
                    // reset discards the members this refresh did not return and zeroes
                    // loadedCount before the new map is copied in.
                    state.reset();
                    state.users.putAll(newUserMap);
                }
                // A null sequence means the server returned fewer raw items than requested;
                // nextSequence then becomes 0.
                state.hasMore = nextSequence != null;
                state.nextSequence = nextSequence == null ? 0 : nextSequence;
                // totalCount counts raw server items before shouldInclude filtering, so
                // loadedCount can exceed the cache size. After a replace it equals this page's
                // count.
                state.loadedCount += totalCount;

                Log.d(TAG, "retrieve(includeRelation={}, startSequence={}, pageSize={}) success, nextSequence={}, count={}, rawCount={}, totalCount={}",
                        includeRelation, startSequence, requestedPageSize, nextSequence, availableItems.size(), items.size(), totalCount);

                if (callback != null) {
                    callback.onSearchResults(availableItems, state.hasMore, state.nextSequence);
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                Log.d(TAG, "retrieve(includeRelation={}, startSequence={}, pageSize={}) failure, code={}, msg={}",
                        true, startSequence, requestedPageSize, errCode, errMsg);
                if (callback != null) {
                    callback.onSearchError(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Passes one page straight to a non-null callback, without touching the cache or PageState.
     */
    void fetchPage(boolean includeRelation, final long startSequence, int pageSize, final ContactManager.SearchCallback callback) {
        requestPage(includeRelation, startSequence, pageSize, new PageCallback() {
            @Override
            public void onSuccess(List<Contact> items, Long nextSequence, int totalCount) {
                callback.onSearchResults(items, nextSequence != null, nextSequence == null ? 0 : nextSequence);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                callback.onSearchError(errCode, errMsg);
            }
        });
    }

    /**
     * Uncached keyword search in fixed pages of 100. The callback must be non-null, and a returned
     * nextSequence continues the same keyword.
     */
    void search(final String keyword, boolean includeRelation, final long startSequence, final ContactManager.SearchCallback callback) {
        final int pageSize = 100;
        Log.d(TAG, "search(keyword={}, includeRelation={}, startSequence={}, pageSize={})...",
                keyword, includeRelation, startSequence, pageSize);
        requestSearchPage(keyword, includeRelation, startSequence, pageSize, new PageCallback() {
            @Override
            public void onSuccess(List<Contact> items, Long nextSequence, int totalCount) {
                Log.d(TAG, "search(keyword={}, includeRelation={}, startSequence={}, pageSize={}) success, count={}, nextSequence={}, totalCount={}",
                        keyword, includeRelation, startSequence, pageSize, items.size(), nextSequence, totalCount);
                callback.onSearchResults(items, nextSequence != null, nextSequence == null ? 0 : nextSequence);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                Log.d(TAG, "search(keyword={}, includeRelation={}, startSequence={}, pageSize={}) failure, code={}, msg={}",
                        keyword, includeRelation, startSequence, pageSize, errCode, errMsg);
                callback.onSearchError(errCode, errMsg);
            }
        });
    }

    void close() {
        connectionMonitor.removeConnectionListener(connectionListener);
        state.reset();
    }

    private void requestPage(boolean includeRelation, long startSequence, int pageSize, PageCallback callback) {
        requestMembers("", includeRelation, startSequence, pageSize, callback);
    }

    private void requestSearchPage(String keyword, boolean includeRelation, long startSequence, int pageSize, PageCallback callback) {
        requestMembers(keyword, includeRelation, startSequence, pageSize, callback);
    }

    /**
     * Each request carries the current org id, a fresh random request id, start, limit and both
     * filter flags. Failures keep the server's code and message unchanged.
     */
    private void requestMembers(String keyword, boolean includeRelation, long startSequence, final int pageSize, final PageCallback callback) {
        final String orgId = ProfileInteractorImpl.getInstance().getOrgId();
        Request req = new Request("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(orgId);
        req.setParam("keyword", keyword);
        req.setParam("start", startSequence);
        req.setParam("limit", pageSize);
        req.setParam("filter_internal", true);
        req.setParam("include_relation_user", includeRelation);

        Log.d(TAG, "searchGroupMembers: req={}", req);

        final long start = System.currentTimeMillis();
        client.sendRequest(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response resp, String subscriptionId) {
                Log.d(TAG, "request takes {}ms", System.currentTimeMillis() - start);

                if (!resp.isSuccess()) {
                    Log.i(TAG, "searchGroupMembers failed: code={}, msg={}", resp.getCode(), resp.getMessage());
                    callback.onFailure(resp.getCode(), resp.getMessage());
                    return;
                }

                PasswordPolicy data = resp.getData();
                // Missing data or an empty member list is reported as success with no items and no
                // next page, so callers stop paging.
                if (data == null) {
                    Log.i(TAG, "searchGroupMembers successfully but data absent", resp);
                    callback.onSuccess(Collections.emptyList(), null, 0);
                    return;
                }

                List<PasswordPolicy> rawItems = data.getDataList("group_users");
                if (CollectionUtils.isEmpty(rawItems)) {
                    Log.i(TAG, "searchGroupMembers successfully: empty data", resp);
                    callback.onSuccess(Collections.emptyList(), null, 0);
                    return;
                }

                final int totalCount = rawItems.size();
                Long nextSequence = null;
                int i = 0;
                final List<Contact> items = new ArrayList<>(rawItems.size());
                for (PasswordPolicy policy : rawItems) {
                    final String userId = policy.getString("id");
                    SequencedItem contact = new SequencedItem(orgId, userId);
                    if (shouldInclude(contact)) {
                        items.add(contact);
                    }

                    i++;
                    // The cursor is the sequence of the pageSize-th raw item, counted before
                    // filtering, so a dropped member still advances it. With pageSize 100, a reply
                    // of 100 items gives the 100th item's sequence, while 60 items leave
                    // nextSequence null and end paging.
                    if (i == pageSize) {
                        nextSequence = contact.getSequence();
                    }
                }

                callback.onSuccess(items, nextSequence, totalCount);
            }
        });
    }

    /**
     * Drops disabled users and the current user. External users missing from the group's member
     * list are kept, and so is every user that is not external.
     */
    private boolean shouldInclude(Contact user) {
        if (user.isDisabled()) {
            return false;
        }

        if (user.isMyself()) {
            return false;
        }

        final List<ContactMember> groupUsers = groupSource.getMembers();

        // an external user found in the group is kept only with a non-zero status
        if (user.isExternalUser()) {
            for (ContactMember item : groupUsers) {
                if (item.getUniqueId().equals(user.getUniqueId())) {
                    return item.getStatus() != 0;
                }
            }
        }

        return true;
    }

    /**
     * Keys the cache by the first non-empty value among user id, email and unique id; TextUtils
     * treats null and "" alike.
     */
    private static String userKey(Contact user) {
        String key = user.getUserId();
        if (!TextUtils.isEmpty(key)) {
            return key;
        }

        key = user.getEmail();
        if (!TextUtils.isEmpty(key)) {
            return key;
        }

        return user.getUniqueId();
    }

    /**
     * A null nextSequence in onSuccess means no further page, and totalCount is the unfiltered
     * server count.
     */
    private interface PageCallback {
        void onSuccess(List<Contact> items, Long nextSequence, int totalCount);

        void onFailure(int errCode, String errMsg);
    }

    /**
     * hasMore starts true, so an unloaded cache reports more to fetch. loadedCount sums raw page
     * counts since the last reset.
     */
    private final class PageState {
        final LinkedHashMap<String, Contact> users = new LinkedHashMap<>();
        long nextSequence = 0;
        boolean hasMore = true;
        int loadedCount = 0;

        void reset() {
            users.clear();
            hasMore = true;
            nextSequence = 0;
            loadedCount = 0;
        }
    }
}
