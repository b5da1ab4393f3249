package com.belrazo.binder.ui.event;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * Posted on the event bus when a chat asks to meet now: the meet screen starts a voice or video
 * meet in the chat's board.
 */
public class MeetNowEvent {

    public enum MeetType {
        VOICE_MEET_NOW, VIDEO_MEET_NOW
    }

    public final MeetType type;
    public final String boardId;
    public final UserBinder binder;

    public MeetNowEvent(MeetType type, String boardId, UserBinder binder) {
        this.type = type;
        this.boardId = boardId;
        this.binder = binder;
    }
}
