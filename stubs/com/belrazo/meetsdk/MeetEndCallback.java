// Stand-in for the meeting engine's callback of a meet being ended (the meeting and call engine
// is a device and renderer, not rebuilt here).
package com.belrazo.meetsdk;

public interface MeetEndCallback extends MeetCallback<Void> {
}
