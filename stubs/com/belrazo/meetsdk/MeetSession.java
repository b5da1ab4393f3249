// Stand-in for the meeting engine's live session (the audio, video and screen-share engine is a
// device and renderer, not rebuilt here). A meet starts, is joined, its roster changes and it ends
// through the in-process server's meet commands (MeetsDomain), which keeps the meet state and the
// rosters; the server's pushes become MeetingEvents. No media flows: joining the audio or sharing
// only updates the roster or answers while the meet is live.
package com.belrazo.meetsdk;

import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.meetsdk.session.meet.MeetStartOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MeetSession {
    private final Sdk sdk;
    private final String subscriptionId;
    private String boardId;
    private String sessionKey;
    private boolean ended;
    private MeetingEvents.Listener listener;

    private MeetSession(Sdk sdk) {
        this.sdk = sdk;
        this.subscriptionId = "meet-" + UUID.randomUUID();
    }

    /** Starts a scheduled meet (options.sessionKey) or a new one named options.topic. */
    public static void start(Sdk sdk, MeetStartOptions options, MeetCallback<MeetSession> callback) {
        Request req = new Request("START_MEET");
        req.put("session_key", options.sessionKey);
        req.put("topic", options.topic);
        req.put("call_flag", options.call);
        new MeetSession(sdk).open(req, callback);
    }

    /** Joins the live meet with this key. */
    public static void join(Sdk sdk, String sessionKey, MeetCallback<MeetSession> callback) {
        Request req = new Request("JOIN_MEET");
        req.put("session_key", sessionKey);
        new MeetSession(sdk).open(req, callback);
    }

    private void open(Request req, final MeetCallback<MeetSession> callback) {
        req.setId(subscriptionId);
        req.setSubscribe(true);
        sdk.subscribe(subscriptionId, new Sdk.SubscribeListener() {
            @Override
            public void onResponse(Response response, String id) {
                if (!response.isSuccess()) {
                    sdk.unsubscribe(subscriptionId);
                    callback.onFailed(new MeetError(response.getErrorCode(), response.getErrorMessage()));
                    return;
                }
                boardId = response.getContent().getString("board_id");
                sessionKey = response.getContent().getString("session_key");
                callback.onCompleted(MeetSession.this);
            }

            @Override
            public void onUpdate(Response response, String id) {
                List<PasswordPolicy> events = response.getContent() == null ? null : response.getContent().getList("event");
                for (PasswordPolicy e : events == null ? new ArrayList<PasswordPolicy>() : events) {
                    int type = e.getInt("type");
                    if (type == MeetingEvents.MEET_ENDED) {
                        close();
                    }
                    if (listener != null) {
                        listener.onMeetingEvent(type, e.getString("roster_id"));
                    }
                }
            }
        });
        sdk.send(req);
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /** The meet's board on the server. */
    public String getBoardId() {
        return boardId;
    }

    /** Ended here, over with the device's link to the server, or ended as the server knows it. */
    public boolean isEnded() {
        return ended || !sdk.isLinked() || !sessionKey.equals(sdk.getStringProperty(boardId, "", "meet_session_key"))
                || sdk.getBooleanProperty(boardId, "", "is_meet_ended");
    }

    /** Whether this device's user hosts the meet. */
    public boolean isHost() {
        return sdk.getUserId() != null && sdk.getUserId().equals(sdk.getStringProperty(boardId, "", "meet_host"));
    }

    /** The roster ids of the meet; each is an item of the meet's board. */
    public List<String> getRosterIds() {
        List<String> ids = sdk.getListProperty(boardId, "", "rosters");
        return ids == null ? new ArrayList<String>() : ids;
    }

    public void setListener(MeetingEvents.Listener listener) {
        this.listener = listener;
    }

    /** Joins the meet's audio (VoIP); no device is opened. */
    public void joinAudio(MeetCallback<Void> callback) {
        send("UPDATE_ROSTER", callback, "voip", true);
    }

    public void mute(boolean mute, MeetCallback<Void> callback) {
        send("UPDATE_ROSTER", callback, "muted", mute);
    }

    /** Invites users to the live meet; each list may be null. */
    public void invite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
                       MeetCallback<Void> callback) {
        send("INVITE_TO_MEET", callback, "emails", emails, "user_ids", userIds, "unique_ids", uniqueIds, "team_ids", teamIds);
    }

    /** Shares content into the meet; with no renderer it only answers while the meet is live. */
    public void share(String what, MeetCallback<Void> callback) {
        if (callback != null) {
            if (ended) {
                callback.onFailed(new MeetError(410, "The meet has ended"));
            } else {
                callback.onCompleted(null);
            }
        }
    }

    /** Leaves the meet; it goes on for the others. */
    public void leave(MeetCallback<Void> callback) {
        send("LEAVE_MEET", callback);
        close();
    }

    /** Ends the meet for everyone; only the host may. */
    public void end(MeetCallback<Void> callback) {
        send("END_MEET", callback);
    }

    /** Ends the meet for everyone, host or not; a participant of a 1:1 call may. */
    public void forceEnd(MeetCallback<Void> callback) {
        send("END_MEET", callback, "force", true);
    }

    private void close() {
        ended = true;
        sdk.unsubscribe(subscriptionId);
    }

    private void send(String command, final MeetCallback<Void> callback, Object... params) {
        Request req = new Request(command);
        req.setId(UUID.randomUUID().toString());
        req.put("session_key", sessionKey);
        for (int i = 0; i + 1 < params.length; i += 2) {
            req.put((String) params[i], params[i + 1]);
        }
        sdk.send(req, (response, id) -> {
            if (callback == null) {
                return;
            }
            if (response.isSuccess()) {
                callback.onCompleted(null);
            } else {
                callback.onFailed(new MeetError(response.getErrorCode(), response.getErrorMessage()));
            }
        });
    }
}
