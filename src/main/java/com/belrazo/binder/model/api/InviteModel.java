package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

/**
 * Inviting people to a meet.
 */
public interface InviteModel extends ApiBase {
    /** Invites by email, phone number and group (team) name; message is not sent. */
    void inviteToMeet(UserBinder meet, String message, InviteesVO invitees, Callback<Void> callback);

    void release();
}
