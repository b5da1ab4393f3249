/*
 * Schedules meets, updates them and invites people to them, sending one request for each action;
 * scheduling and updating share the same request fields and reply handling. Their answers become
 * the user's entry for the meet, keyed by the board id the server returns. cleanup makes all three
 * actions drop any answer that arrives afterwards.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;

import java.util.UUID;

/**
 * Scheduled meets through the server.
 */
public class MeetRepositoryImpl implements MeetRepository {
    /**
     * Taken once, when the object is built, so the client's sdk must already exist by then.
     */
    private final Sdk sdk = BoardRequestClient.getSdk();
    /**
     * Set only by cleanup and never cleared, so an instance stays muted after cleanup.
     */
    private boolean cleanedUp;

    @Override
    public void scheduleMeet(String name, long start, long end, String binderId, String agenda, boolean autoRecord,
                             boolean enabled, final Callback<UserBinder> callback) {
        Request req = request("SCHEDULE_MEET", name, start, end, agenda);
        req.put("board_id", binderId);
        req.put("auto_record", autoRecord);
        sendForMeet(req, callback);
    }

    @Override
    public void updateMeet(UserBinder meet, String name, long start, long end, String agenda, boolean autoRecord,
                           Callback<UserBinder> callback) {
        Request req = request("UPDATE_MEET", name, start, end, agenda);
        req.put("board_id", meet.getBoardId());
        req.put("auto_record", autoRecord);
        sendForMeet(req, callback);
    }

    @Override
    public void inviteMembers(UserBinder meet, String message, InviteesVO invitees, final Callback<Void> callback) {
        Request req = new Request("INVITE_TO_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.put("board_id", meet.getBoardId());
        req.put("emails", invitees.getEmails());
        req.put("user_ids", invitees.getUserIds());
        req.put("team_ids", invitees.getTeamIds());
        req.put("unique_ids", invitees.getUniqueIds());
        req.put("phones", invitees.getPhones());
        req.put("groups", invitees.getGroups());
        // Follows the same drop rule as sendForMeet; successes and errors reach the callback
        // through ApiBase.reply.
        sdk.send(req, (response, id) -> {
            if (!cleanedUp) {
                ApiBase.reply(callback).onResponse(response, id);
            }
        });
    }

    /**
     * Fills the fields that schedule and update share; start and end are sent as given, in
     * milliseconds.
     */
    private static Request request(String command, String name, long start, long end, String agenda) {
        Request req = new Request(command);
        req.setRequestId(UUID.randomUUID().toString());
        req.put("name", name);
        req.put("agenda", agenda);
        req.put("scheduled_start_time", start);
        req.put("scheduled_end_time", end);
        return req;
    }

    private void sendForMeet(Request req, final Callback<UserBinder> callback) {
        // Read before sending, so the answer can fall back to the id that the request named.
        final String board = (String) req.getParam("board_id");
        sdk.send(req, (response, id) -> {
            if (cleanedUp) {
                return;
            }
            if (response.isSuccess()) {
                String meet = response.getContent().getString("board_id");
                // The server's board id wins; without one, the request's id is used, for example
                // "b1" from updateMeet, or null when scheduleMeet had no binderId.
                callback.onCompleted(new UserBinder(sdk.getUserId(), meet != null ? meet : board));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /** Later answers are dropped. */
    @Override
    public void cleanup() {
        cleanedUp = true;
    }
}
