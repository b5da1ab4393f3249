package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.SessionRoster;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus the live meet's events go out on: its roster changes ({@link RosterEvent}) and its state
 * ({@link MeetStateEvent}). Handlers are greenrobot {@code @Subscribe} methods, called on the
 * thread that posts (the main thread).
 */
public final class MeetEventBus {
    private static final EventBus BUS = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();

    /** A roster entered (1025), changed (1026) or left (1027) the meet. */
    public static class RosterEvent {
        private final int type;
        public final SessionRoster roster;

        public RosterEvent(int type, SessionRoster roster) {
            this.type = type;
            this.roster = roster;
        }

        public int getType() {
            return type;
        }
    }

    /** A change of the meet's state; see {@link MeetEvents}. */
    public static class MeetStateEvent extends MeetManager.MeetStateEvent {
        public MeetStateEvent(int type) {
            super(type);
        }
    }

    public static void register(Object subscriber) {
        if (!BUS.isRegistered(subscriber)) {
            BUS.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(Object event) {
        BUS.post(event);
    }

    private MeetEventBus() {
    }
}
