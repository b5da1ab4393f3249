package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ActionCallback;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * An entity of the object store: the object (a user, org, team or board) it lives in and the id
 * of its item there; an empty id means the object itself. Getters read the store live through
 * the client core, by key.
 */
public class BaseEntity {

    /** Progress and outcome of a file download, by the key of the file property. */
    public interface DownloadCallback {
        void onSuccess(String key, String result);

        void onFailure(String key, int errCode, String errMessage);

        void onProgress(String key, long progress, long total);
    }

    protected String id;
    protected String objectId;
    /** The item id; the same value as id. */
    protected String itemId;
    /** The org (group) an entity made with an Sdk stands for. */
    protected String groupId;
    /** The client core the entity reads and sends through: the app's session unless one is given. */
    protected Sdk sdkClient = BoardRequestClient.getSdk();

    public BaseEntity() {
    }

    public BaseEntity(String objectId, String id) {
        this.objectId = objectId;
        setId(id);
    }

    public BaseEntity(Sdk sdk, String objectId, String id) {
        this(objectId, id);
        this.sdkClient = sdk != null ? sdk : sdkClient;
        this.groupId = objectId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        this.itemId = id;
    }

    public void setItemId(String itemId) {
        setId(itemId);
    }

    public String getItemId() {
        return itemId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /** The object the entity lives in. */
    public String getKey() {
        return objectId;
    }

    /** The entity's item id. */
    public String getValue() {
        return id;
    }

    /** Makes this the entity of a user: the user's own object. */
    public void setUserId(String userId) {
        this.objectId = userId;
        setId("");
    }

    /** The item that holds the user's fields ("" for a user's own object). */
    public String getUserKey() {
        return id == null ? "" : id;
    }

    public String getOrgKey() {
        return groupId != null ? groupId : objectId;
    }

    /** The id the user has in the org's own directory. */
    public String getUniqueId() {
        return getStringProperty("unique_id");
    }

    public String getOrgId() {
        return getStringProperty("org_id");
    }

    protected Sdk sdk() {
        return sdkClient;
    }

    private String item() {
        return id == null ? "" : id;
    }

    public String getStringProperty(String key) {
        return sdk().getStringProperty(objectId, item(), key);
    }

    public int getIntProperty(String key) {
        return sdk().getIntProperty(objectId, item(), key);
    }

    public long getLongProperty(String key) {
        return sdk().getLongProperty(objectId, item(), key);
    }

    public boolean getBooleanProperty(String key) {
        return sdk().getBooleanProperty(objectId, item(), key);
    }

    public String getString(String key) {
        return getStringProperty(key);
    }

    public int getInt(String key) {
        return getIntProperty(key);
    }

    public long getLong(String key) {
        return getLongProperty(key);
    }

    public boolean getBoolean(String key) {
        return getBooleanProperty(key);
    }

    /** A list property, ids mostly; null when there is none. */
    public List<String> getList(String key) {
        return sdk().getListProperty(objectId, item(), key);
    }

    public String getPropertyStringValue(String key) {
        return getStringProperty(key);
    }

    public int getPropertyIntValue(String key) {
        return getIntProperty(key);
    }

    public long getPropertyLongValue(String key) {
        return getLongProperty(key);
    }

    public float getPropertyFloatValue(String key, float def) {
        String v = getStringProperty(key);
        try {
            return v == null ? def : Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public ArrayList<String> getPropertyArrayValue(String key) {
        List<String> values = getList(key);
        return values == null ? null : new ArrayList<>(values);
    }

    /** Fetches the file a property names; the callback hears the local path. */
    protected void downloadResource(String key, String requestKey, ActionCallback callback) {
        Request req = new Request("RETRIEVE_PROPERTY");
        req.setId(requestKey != null ? requestKey : UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(item());
        req.put("properties", Arrays.asList(key));
        sdk().send(req, callback);
    }

    /** Fetches the latest file of a field again, under the given token. */
    protected void updateField(String key, String token, ActionCallback callback) {
        downloadResource(key, token, callback);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseEntity that = (BaseEntity) o;
        return Objects.equals(objectId, that.objectId) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(objectId, id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{objectId='" + objectId + "', id='" + id + "'}";
    }
}
