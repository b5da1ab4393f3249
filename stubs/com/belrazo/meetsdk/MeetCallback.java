// Stand-in for the meeting engine's result callback (the meeting and call engine is a device and
// renderer, not rebuilt here): a result, or the engine's error.
package com.belrazo.meetsdk;

public interface MeetCallback<T> extends CompletionCallback<T> {
    void onFailed(MeetError error);
}
