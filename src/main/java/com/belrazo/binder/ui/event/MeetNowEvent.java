package com.belrazo.binder.ui.event;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * A meet to start now from a conversation: by video or voice, on the board made for it.
 */
public class MeetNowEvent {

    public enum MeetType {
        VIDEO_MEET_NOW, VOICE_MEET_NOW
    }

    private final MeetType type;
    private final String boardId;
    private final UserBinder binder;

    public MeetNowEvent(MeetType type, String boardId, UserBinder binder) {
        this.type = type;
        this.boardId = boardId;
        this.binder = binder;
    }
}
