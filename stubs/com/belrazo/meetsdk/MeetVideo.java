// Stand-in for the meeting engine's video types (the meeting and call engine is a device and
// renderer, not rebuilt here; no camera is opened).
package com.belrazo.meetsdk;

public final class MeetVideo {
    /** The camera a video is captured from. */
    public enum CaptureSource {
        FRONT_CAMERA(1), BACK_CAMERA(2);

        private final int id;

        CaptureSource(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private MeetVideo() {
    }
}
