package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.protocol.Request;

import java.util.UUID;

/**
 * Invites to a meet through the server, which adds the invitees to the meet's board (and to its
 * roster while the meet runs).
 */
public class InviteModelImpl implements InviteModel {
    private boolean released;

    @Override
    public void inviteToMeet(UserBinder meet, String message, InviteesVO invitees, final Callback<Void> callback) {
        Request req = new Request("INVITE_TO_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("board_id", meet.getBoardId());
        req.put("emails", invitees.getEmails());
        req.put("user_ids", invitees.getUserIds());
        req.put("team_ids", invitees.getTeamIds());
        req.put("phones", invitees.getPhones());
        req.put("groups", invitees.getGroups());
        BoardRequestClient.getSdk().send(req, (response, id) -> {
            if (!released) {
                ApiBase.reply(callback).onResponse(response, id);
            }
        });
    }

    /** Later answers are dropped. */
    @Override
    public void release() {
        released = true;
    }
}
