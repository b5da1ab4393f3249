// Stand-in for the client core's request (the collaboration server's client core cannot be had).
package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A command for the server with its parameters. The target object (a user, org or board) and the
 * item inside it are set under several names by the callers; each name is one field here.
 */
public class Request {
    private final String command;
    private String id;
    private String objectId;
    private String itemId;
    private String boardId;
    private boolean subscribe;
    private boolean forceRefresh;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Map<String, Object> options = new LinkedHashMap<>();
    private final List<String> excludes = new ArrayList<>();

    public Request(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRequestId(String id) {
        setId(id);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setUserId(String userId) {
        setObjectId(userId);
    }

    public void setOwnerId(String ownerId) {
        setObjectId(ownerId);
    }

    public void setSessionKey(String sessionKey) {
        setObjectId(sessionKey);
    }

    public void setTarget(String target) {
        setObjectId(target);
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setTargetId(String targetId) {
        setItemId(targetId);
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void setSubscribed(boolean subscribe) {
        setSubscribe(subscribe);
    }

    public void setSubscribeEnabled(boolean subscribe) {
        setSubscribe(subscribe);
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    public void addParam(String key, Object value) {
        put(key, value);
    }

    public void setParam(String key, Object value) {
        put(key, value);
    }

    public void addDataItem(String key, Object value) {
        put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void addOption(String key, Object value) {
        options.put(key, value);
    }

    public void putOptional(String key, Object value) {
        addOption(key, value);
    }

    public Object getOption(String key) {
        return options.get(key);
    }

    public void addExclude(String what) {
        excludes.add(what);
    }

    public List<String> getExcludes() {
        return excludes;
    }

    @Override
    public String toString() {
        // Passwords and codes are not logged.
        Map<String, Object> shown = new LinkedHashMap<>(params);
        for (String key : new String[]{"password", "passcode", "old_password", "new_password", "secret"}) {
            if (shown.containsKey(key)) {
                shown.put(key, "***");
            }
        }
        return "Request{" + command + ", id=" + id + ", object=" + objectId + ", item=" + itemId
                + ", subscribe=" + subscribe + ", params=" + shown + '}';
    }
}
