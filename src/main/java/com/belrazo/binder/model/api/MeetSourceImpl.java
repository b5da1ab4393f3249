/*
 * Reports the current user's meets from the user's board list. The first addListener opens one
 * subscription to that list, and later calls only add to the listeners. Each update is split into
 * created, updated and deleted meets and sent to every listener. fetchMeetsInRange sends a one-off
 * list request and keeps the meet boards whose scheduled start falls in range. release drops the
 * listeners and the subscription, so the next addListener opens a new one.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The user's meets over the server: the meet boards of the user's board list, which is
 * subscribed to while a listener is set.
 */
public class MeetSourceImpl implements MeetSource {
    private final Sdk sdk = BoardRequestClient.getSdk();
    private final List<MeetListener> listeners = new ArrayList<>();
    /**
     * Id of the open subscription, or null; it decides whether addListener has to subscribe.
     */
    private String subscription;

    @Override
    public void addListener(MeetListener listener) {
        listeners.add(listener);
        if (subscription != null) {
            return;
        }
        subscription = UUID.randomUUID().toString();
        sdk.subscribe(subscription, new Sdk.SubscribeListener() {
            // The first answer is ignored; only later updates reach the listeners.
            @Override
            public void onResponse(Response response, String id) {
            }

            @Override
            public void onUpdate(Response response, String id) {
                List<UserBinder> created = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
                for (PasswordPolicy change : ApiBase.items(response, "boards")) {
                    UserBinder b = new UserBinder(sdk.getUserId(), change.getString("id"));
                    String op = change.getString("operation");
                    // A DELETE is reported without the meet check, so deleted boards of any kind
                    // are passed on; other operations count only for meets, with ADD as created
                    // and anything else as updated.
                    if ("DELETE".equals(op)) {
                        deleted.add(b);
                    } else if (b.isMeet()) {
                        ("ADD".equals(op) ? created : updated).add(b);
                    }
                }
                // A copy is walked, so a listener that adds a listener or calls release during the
                // callback does not disturb the loop; every listener receives the same lists.
                for (MeetListener l : new ArrayList<>(listeners)) {
                    if (!created.isEmpty()) {
                        l.onMeetsCreated(created);
                    }
                    if (!updated.isEmpty()) {
                        l.onMeetsUpdated(updated);
                    }
                    if (!deleted.isEmpty()) {
                        l.onMeetsDeleted(deleted);
                    }
                }
            }
        });
        Request req = boardsRequest(subscription);
        // Without this flag the list request is a plain fetch, so the subscribed listener would
        // hear no updates.
        req.setSubscribe(true);
        sdk.send(req);
    }

    @Override
    public void fetchMeets(Callback<Collection<UserBinder>> callback) {
        // The widest long range lets every meet's start time through.
        fetchMeetsInRange(Long.MIN_VALUE, Long.MAX_VALUE, callback);
    }

    @Override
    public void fetchMeetsInRange(final long fromTime, final long toTime, final Callback<Collection<UserBinder>> callback) {
        sdk.send(boardsRequest(UUID.randomUUID().toString()), (response, id) -> {
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            List<UserBinder> meets = new ArrayList<>();
            for (PasswordPolicy entry : ApiBase.items(response, "boards")) {
                UserBinder b = new UserBinder(sdk.getUserId(), entry.getString("id"));
                long start = b.getScheduledStartTime();
                // Both ends are included: with a range from 1000 to 2000, starts of 1000 and of
                // 2000 are both kept.
                if (b.isMeet() && start >= fromTime && start <= toTime) {
                    meets.add(b);
                }
            }
            callback.onCompleted(meets);
        });
    }

    private Request boardsRequest(String id) {
        Request req = new Request("RETRIEVE_LIST");
        req.setRequestId(id);
        req.setObjectId(sdk.getUserId());
        req.put("property", "boards");
        return req;
    }


    @Override
    public void release() {
        listeners.clear();
        if (subscription != null) {
            sdk.unsubscribe(subscription);
            subscription = null;
        }
    }
}
