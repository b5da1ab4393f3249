// Stand-in for the meeting engine's start options (the meeting and call engine is a device and
// renderer, not rebuilt here).
package com.belrazo.meetsdk.session.meet;

public class MeetStartOptions {
    /** The meet's name; an instant meet is created with it. */
    public String topic;
    /** Joins the audio as soon as the meet has started. */
    public boolean autoJoinAudio;
    /** The key of a scheduled meet to start instead of a new one. */
    public String sessionKey;
    /** Marks the meet as a 1:1 call (its board carries the call flag). */
    public boolean call;
}
