// Stand-in for the meeting engine's participant type (the meeting and call engine is not
// rebuilt here): the audio, telephony and video states a roster entry reports.
package com.belrazo.meetsdk;

public interface Participant {
    enum AudioStatus {
        None, Mute, Unmute
    }

    enum TelephonyStatus {
        None, Mute, Unmute
    }

    enum VideoStatus {
        InCameraOn, InCameraOff, NotIn
    }

    AudioStatus getAudioStatus();

    TelephonyStatus getTelephonyStatus();

    VideoStatus getVideoStatus();
}
