package com.belrazo.sdk.common.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Where the SDK's controllers that the host app set up are kept, by the binder they serve (null
 * for none) and their name, so the screens can find the host's listeners and settings.
 */
public class ActionListenerManager {
    private static final ActionListenerManager INSTANCE = new ActionListenerManager();

    private final Map<String, Object> objects = new HashMap<>();

    public static ActionListenerManager getInstance() {
        return INSTANCE;
    }

    /** The object kept under this binder id and name, or null. */
    public synchronized Object getObject(String binderId, String name) {
        return objects.get(binderId + "/" + name);
    }

    /** Keeps the object under this binder id and name; null removes it. */
    public synchronized void putObject(String binderId, String name, Object object) {
        if (object == null) {
            objects.remove(binderId + "/" + name);
        } else {
            objects.put(binderId + "/" + name, object);
        }
    }
}
