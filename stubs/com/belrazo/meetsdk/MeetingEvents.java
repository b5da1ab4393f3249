// Stand-in for the meeting engine's event types (the meeting and call engine is not rebuilt
// here); only named by the data layer's session interface.
package com.belrazo.meetsdk;

public interface MeetingEvents {
    interface Listener {
    }
}
