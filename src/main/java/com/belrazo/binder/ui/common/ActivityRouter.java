package com.belrazo.binder.ui.common;

import android.util.SparseArray;

/**
 * The activity classes that host screens, by container id.
 */
public class ActivityRouter {

    private static final SparseArray<Class<?>> containers = new SparseArray<>();

    static {
        // The stack container hosts fragments shown full screen, and those started for a result.
        containers.put(8, MXStackActivity.class);
        containers.put(10, MXStackActivity.class);
    }

    /**
     * The activity class registered for the container id.
     *
     * @throws IllegalArgumentException for an id with none
     */
    public static Class<?> getContainerActivity(int id) {
        Class<?> klass = containers.get(id);
        if (klass == null) {
            throw new IllegalArgumentException(String.format("No container for <%d>", id));
        }
        return klass;
    }
}
