/*
 * Opens a binder for the current user without a server request and reads the org's tags from
 * stored properties; listeners hear each state change with the old state.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.Sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A binder read live from the store through the app's session.
 */
public class BinderModelImpl implements BinderModel {
    private final Sdk sdk = BoardRequestClient.getSdk();
    private final List<Listener> listeners = new ArrayList<>();
    private UserBinder binder;
    private State state = State.NONE;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void load(String binderId, ApiBase.Callback<Void> callback) {
        // No request is made: state turns LOADED, listeners get the members of a fresh detail
        // holding only the binder id, and the callback completes at once.
        binder = new UserBinder(sdk.getUserId(), binderId);
        BinderDetail board = new BinderDetail();
        board.setBinderId(binderId);
        setState(State.LOADED);
        for (Listener l : new ArrayList<>(listeners)) {
            l.onItemsLoaded(board.getMembers());
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    /** The org's tags are kept as a JSON object in its "group_tags". */
    @Override
    public void loadTags(ApiBase.Callback<Map<String, Object>> callback) {
        // The org id comes from the user's "org_id" property; a missing "group_tags" counts as
        // "{}", and '{"a":"b"}' gives {"tags": {"a": "b"}}. The callback must not be null.
        String orgId = sdk.getStringProperty(sdk.getUserId(), "", "org_id");
        String json = sdk.getStringProperty(orgId, "", "group_tags");
        Map<String, Object> tags = new HashMap<>();
        try {
            JSONObject o = new JSONObject(json == null ? "{}" : json);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                tags.put(key, o.get(key));
            }
        } catch (JSONException e) {
            callback.onError(400, e.getMessage());
            return;
        }
        callback.onCompleted(Collections.<String, Object>singletonMap("tags", tags));
    }

    @Override
    public UserBinder getBinder() {
        return binder;
    }

    @Override
    public void close() {
        // CLOSED is announced before the listeners are cleared, so they still hear it.
        setState(State.CLOSED);
        listeners.clear();
    }

    private void setState(State newState) {
        State old = state;
        state = newState;
        // Listeners get the previous state, not the new one; the copy lets a listener add or
        // remove listeners during the loop.
        for (Listener l : new ArrayList<>(listeners)) {
            l.onStateChanged(old);
        }
    }
}
