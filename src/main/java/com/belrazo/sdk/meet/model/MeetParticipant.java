package com.belrazo.sdk.meet.model;

/**
 * Someone in a meet, or invited to it.
 */
public interface MeetParticipant {
    enum MeetParticipantState {
        INVITED, JOINED, LEFT
    }

    MeetParticipantState getState();
}
