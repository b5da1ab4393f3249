package com.belrazo.binder.ui.events;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A meet was scheduled from a conversation: the conversation's id before scheduling (a local
 * board gets a new one when it is synced) and the conversation now.
 */
public class ScheduleEvent {
    public enum Type {
        MEET_SCHEDULED
    }

    public final Type type;
    public final String binderId;
    public final UserBinder binder;

    public ScheduleEvent(Type type, String binderId, UserBinder binder) {
        this.type = type;
        this.binderId = binderId;
        this.binder = binder;
    }
}
