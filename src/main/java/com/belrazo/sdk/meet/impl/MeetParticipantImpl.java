/*
 * Presents a participant's SessionRoster as the host-facing MeetParticipant, reducing the roster's
 * invite response to one of three states.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.sdk.meet.model.MeetParticipant;

/**
 * A participant backed by its roster in the meet.
 */
public class MeetParticipantImpl implements MeetParticipant {
    private final SessionRoster roster;

    public MeetParticipantImpl(SessionRoster roster) {
        this.roster = roster;
    }

    public SessionRoster getSessionRoster() {
        return roster;
    }

    @Override
    public MeetParticipantState getState() {
        switch (roster.getInviteResponse()) {
            case JOINED:
                return MeetParticipantState.JOINED;
            case LEFT:
                return MeetParticipantState.LEFT;
            // Every invite response other than JOINED and LEFT reports as INVITED, including any
            // response value added later.
            default:
                return MeetParticipantState.INVITED;
        }
    }
}
