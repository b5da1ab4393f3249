package com.belrazo.binder.ui.events;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A meet was scheduled from a conversation (the board id) as this meet.
 */
public class ScheduleEvent {

    public enum Type {
        MEET_SCHEDULED
    }

    private final Type type;
    private final String boardId;
    private final UserBinder meet;

    public ScheduleEvent(Type type, String boardId, UserBinder meet) {
        this.type = type;
        this.boardId = boardId;
        this.meet = meet;
    }
}
