// Stand-in for the meeting engine's events (the meeting and call engine is a device and renderer,
// not rebuilt here): the meet server's pushes about a meet's roster and its end.
package com.belrazo.meetsdk;

public interface MeetingEvents {
    /** The meet has ended. */
    int MEET_ENDED = 257;
    /** A roster (a participant's entry) entered the meet. */
    int ROSTER_ENTER = 1025;
    /** A roster changed: it joined the audio or was muted. */
    int ROSTER_UPDATE = 1026;
    /** A roster left the meet. */
    int ROSTER_LEAVE = 1027;

    interface Listener {
        /** One event; rosterId names the roster for the roster events, else null. */
        void onMeetingEvent(int type, String rosterId);
    }
}
