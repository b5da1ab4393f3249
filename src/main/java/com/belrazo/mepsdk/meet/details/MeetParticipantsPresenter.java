/*
 * Presenter contract for the participants screen. It takes the meeting as its model and accepts
 * members to add as participants.
 */
package com.belrazo.mepsdk.meet.details;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface MeetParticipantsPresenter extends Presenter<InviteMembersView, UserBinder> {

    void addParticipants(List<Member> members);
}
