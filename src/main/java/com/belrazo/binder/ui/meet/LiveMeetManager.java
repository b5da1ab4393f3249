package com.belrazo.binder.ui.meet;

import com.belrazo.meetsdk.MeetCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's view of the live meet: whether this user hosts it, and inviting into it.
 */
public final class LiveMeetManager {
    private static final LiveMeetManager INSTANCE = new LiveMeetManager();

    public static LiveMeetManager getInstance() {
        return INSTANCE;
    }

    public boolean isHost() {
        return MeetManager.getInstance().isHost();
    }

    /**
     * Invites by email, user id and unique id; externalUsers holds the unique ids of other orgs'
     * users by org id. Each argument may be null; message is not sent (the meet has no chat here).
     */
    public void inviteParticipants(List<String> emails, List<String> userIds, List<String> uniqueIds,
                                   List<String> teamIds, Map<String, List<String>> externalUsers,
                                   String message, MeetCallback<Void> callback) {
        List<String> unique = uniqueIds == null ? new ArrayList<String>() : new ArrayList<>(uniqueIds);
        if (externalUsers != null) {
            for (List<String> ids : externalUsers.values()) {
                unique.addAll(ids);
            }
        }
        MeetManager.getInstance().invite(emails, userIds, unique, teamIds, callback);
    }

    private LiveMeetManager() {
    }
}
