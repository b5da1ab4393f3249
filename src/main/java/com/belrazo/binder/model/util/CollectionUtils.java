/*
 * Null-tolerant collection helpers for checks and log lines.
 */
package com.belrazo.binder.model.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        // null counts as empty.
        return c == null || c.isEmpty();
    }

    /** For logs: the size and the elements. */
    public static String describe(Collection<?> c) {
        // Prints "null" for null, else for example "size=2, [a, b]".
        return c == null ? "null" : "size=" + c.size() + ", " + c;
    }
}
