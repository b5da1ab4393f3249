// Stand-in for the framework interface com.android.internal.util.Predicate, which Android (and the
// SDK that runs the tests) no longer has but ACRA 4.9.2 still implements to read its process name.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
