// Part of the in-process stand-in for the collaboration server (see Server).
package com.belrazo.isdk.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The object store: objects (users, orgs, teams, boards) with properties and items, each item with
 * properties of its own. A list property holds item ids; changing it through listAdd, listRemove
 * or touch pushes {property: [{id, operation}]} to the subscribers of that list. An item that
 * stands for another object names it under "_ref" and shows that object's properties it lacks.
 * Keys starting with "_" are the server's own and are never read by clients.
 */
public final class Store {
    static final class Obj {
        final String id;
        final Map<String, Object> props = new LinkedHashMap<>();
        final Map<String, Map<String, Object>> items = new LinkedHashMap<>();

        Obj(String id) {
            this.id = id;
        }
    }

    private final Server server;
    private final Map<String, Obj> objects = new HashMap<>();

    Store(Server server) {
        this.server = server;
    }

    Obj obj(String id) {
        Obj o = objects.get(id);
        if (o == null) {
            o = new Obj(id);
            objects.put(id, o);
        }
        return o;
    }

    Obj find(String id) {
        return id == null ? null : objects.get(id);
    }

    void remove(String id) {
        objects.remove(id);
    }

    Map<String, Object> props(String id) {
        return obj(id).props;
    }

    Map<String, Object> item(String objectId, String itemId) {
        Obj o = obj(objectId);
        Map<String, Object> item = o.items.get(itemId);
        if (item == null) {
            item = new LinkedHashMap<>();
            o.items.put(itemId, item);
        }
        return item;
    }

    Map<String, Object> findItem(String objectId, String itemId) {
        Obj o = find(objectId);
        return o == null || itemId == null ? null : o.items.get(itemId);
    }

    /** The properties of an object, or of an item of it when itemId is not empty. */
    private Map<String, Object> holder(String objectId, String itemId) {
        Obj o = find(objectId);
        if (o == null) {
            return null;
        }
        return itemId == null || itemId.isEmpty() ? o.props : o.items.get(itemId);
    }

    /** Reads a property as the viewer sees it; is_myself is worked out for the viewer. */
    public Object read(String objectId, String itemId, String key, String viewer) {
        if (key == null || key.startsWith("_")) {
            return null;
        }
        Map<String, Object> holder = holder(objectId, itemId);
        if (holder == null) {
            return null;
        }
        if ("is_myself".equals(key)) {
            Object uid = holder.get("user_id");
            return viewer != null && viewer.equals(uid);
        }
        Object v = holder.get(key);
        if (v == null && holder.get("_ref") != null) {
            return read((String) holder.get("_ref"), "", key, viewer);
        }
        return v instanceof List ? new ArrayList<>((List<?>) v) : v;
    }

    public String lookup(String objectId, String uniqueId, String key, String viewer) {
        Obj o = find(objectId);
        if (o == null || uniqueId == null) {
            return null;
        }
        for (String itemId : o.items.keySet()) {
            if (uniqueId.equals(read(objectId, itemId, "unique_id", viewer))) {
                Object v = read(objectId, itemId, key, viewer);
                return "id".equals(key) && v == null ? itemId : v == null ? null : String.valueOf(v);
            }
        }
        return null;
    }

    /** The ids a list property holds; never null. */
    @SuppressWarnings("unchecked")
    List<String> list(String objectId, String itemId, String property) {
        Map<String, Object> holder = holder(objectId, itemId);
        Object v = holder == null ? null : holder.get(property);
        return v instanceof List ? new ArrayList<>((List<String>) v) : new ArrayList<String>();
    }

    @SuppressWarnings("unchecked")
    private List<String> mutableList(String objectId, String itemId, String property) {
        Map<String, Object> holder = itemId == null || itemId.isEmpty() ? props(objectId) : item(objectId, itemId);
        Object v = holder.get(property);
        if (!(v instanceof List)) {
            v = new ArrayList<String>();
            holder.put(property, v);
        }
        return (List<String>) v;
    }

    static String topic(String objectId, String itemId, String property) {
        return "list:" + objectId + "/" + (itemId == null ? "" : itemId) + "/" + property;
    }

    void listAdd(String objectId, String property, String entryId) {
        listAdd(objectId, "", property, entryId);
    }

    void listAdd(String objectId, String itemId, String property, String entryId) {
        List<String> ids = mutableList(objectId, itemId, property);
        if (!ids.contains(entryId)) {
            ids.add(entryId);
            publish(objectId, itemId, property, entryId, "ADD");
        }
    }

    void listRemove(String objectId, String property, String entryId) {
        if (mutableList(objectId, "", property).remove(entryId)) {
            publish(objectId, "", property, entryId, "DELETE");
        }
    }

    /** Tells the subscribers of a list that one of its entries changed. */
    void touch(String objectId, String property, String entryId) {
        if (list(objectId, "", property).contains(entryId)) {
            publish(objectId, "", property, entryId, "UPDATE");
        }
    }

    /** Tells every list holding an item that stands for this object that it changed. */
    void touchRefs(String refId) {
        for (Obj o : new ArrayList<>(objects.values())) {
            for (Map.Entry<String, Object> p : new ArrayList<>(o.props.entrySet())) {
                if (!(p.getValue() instanceof List)) {
                    continue;
                }
                for (Object entry : new ArrayList<>((List<?>) p.getValue())) {
                    Map<String, Object> item = o.items.get(String.valueOf(entry));
                    if (item != null && refId.equals(item.get("_ref"))) {
                        publish(o.id, "", p.getKey(), String.valueOf(entry), "UPDATE");
                    }
                }
            }
        }
    }

    private void publish(String objectId, String itemId, String property, String entryId, String operation) {
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("id", entryId);
        change.put("operation", operation);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put(property, Collections.singletonList(change));
        server.publish(topic(objectId, itemId, property), content);
    }
}
