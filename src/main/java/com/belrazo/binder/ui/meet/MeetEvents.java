package com.belrazo.binder.ui.meet;

/**
 * Events of the live meet, posted on {@link MeetEventBus}: 257 the meet ended, 263 reconnecting
 * failed, 264 reconnected, 265 reconnecting, 266 reconnecting timed out.
 */
public final class MeetEvents {
    public static final int MEET_ENDED = 257;

    /** One event of the meet, by its type. */
    public static class Event {
        private final int type;

        public Event(int type) {
            this.type = type;
        }

        public int getEventType() {
            return type;
        }

        public int getType() {
            return type;
        }
    }

    /** A meet event heard through a subscription to the meet. */
    public static class SubscribeEvent extends Event {
        public SubscribeEvent(int type) {
            super(type);
        }
    }

    private MeetEvents() {
    }
}
