/*
 * Presents the user's binder entry for a meet as the host-facing Meet. The meet session key serves
 * as its id, and the topic is the meet topic.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.meet.model.Meet;

/**
 * A meet backed by the user's entry of the meet's board.
 */
public class MeetImpl implements Meet {
    private final UserBinder binder;

    public MeetImpl(UserBinder binder) {
        this.binder = binder;
    }

    public UserBinder getUserBinder() {
        return binder;
    }

    @Override
    public String getMeetId() {
        return binder.getMeetSessionKey();
    }

    @Override
    public String getTopic() {
        return binder.getMeetTopic();
    }

    @Override
    public boolean isInProgress() {
        // A meet that has started and ended gives false, as does one that has not started.
        return binder.isMeetStarted() && !binder.isMeetEnded();
    }

    @Override
    public String toString() {
        // This prints the board id, not the meet session key that getMeetId returns.
        return "Meet{" + binder.getBoardId() + "}";
    }
}
