// Stand-in for the meeting engine's result callback (the meeting and call engine is a device and
// renderer, not rebuilt here).
package com.belrazo.meetsdk;

public interface CompletionCallback<T> {
    void onCompleted(T result);
}
