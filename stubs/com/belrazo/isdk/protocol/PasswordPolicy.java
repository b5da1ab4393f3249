// Stand-in for the client core's JSON-like data node (the collaboration server's client core
// cannot be had): a read-only view of a map of strings, numbers, booleans, lists and maps.
package com.belrazo.isdk.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A node of request or response data. The first commit calls it PasswordPolicy in several
 * packages; it is one class.
 */
public class PasswordPolicy {
    private final Map<String, Object> map;

    public PasswordPolicy(Map<String, Object> map) {
        this.map = map == null ? Collections.<String, Object>emptyMap() : map;
    }

    public boolean has(String key) {
        return map.containsKey(key);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public String getString(String key) {
        Object v = map.get(key);
        return v == null ? null : String.valueOf(v);
    }

    public String getValue(String key) {
        return getString(key);
    }

    public boolean getBoolean(String key) {
        Object v = map.get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && Boolean.parseBoolean(v.toString());
    }

    public long getLong(String key) {
        Object v = map.get(key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return v == null ? 0 : Long.parseLong(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    @SuppressWarnings("unchecked")
    public PasswordPolicy getObject(String key) {
        Object v = map.get(key);
        return v instanceof Map ? new PasswordPolicy((Map<String, Object>) v) : null;
    }

    /** The nodes listed under the key, or null when there is no list. */
    @SuppressWarnings("unchecked")
    public List<PasswordPolicy> getList(String key) {
        Object v = map.get(key);
        if (!(v instanceof List)) {
            return null;
        }
        List<PasswordPolicy> nodes = new ArrayList<>();
        for (Object o : (List<Object>) v) {
            if (o instanceof Map) {
                nodes.add(new PasswordPolicy((Map<String, Object>) o));
            }
        }
        return nodes;
    }

    public List<PasswordPolicy> getArray(String key) {
        return getList(key);
    }

    public List<PasswordPolicy> getDataList(String key) {
        return getList(key);
    }

    public List<PasswordPolicy> getObjectList(String key) {
        return getList(key);
    }

    @SuppressWarnings("unchecked")
    public List<String> getStringList(String key) {
        Object v = map.get(key);
        if (!(v instanceof List)) {
            return null;
        }
        List<String> strings = new ArrayList<>();
        for (Object o : (List<Object>) v) {
            strings.add(String.valueOf(o));
        }
        return strings;
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
