package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

/**
 * Scheduled meets: scheduling, changing and inviting to them.
 */
public interface MeetRepository extends ApiBase {
    /**
     * Schedules a meet from start to end (ms); binderId names the conversation it is scheduled
     * from, or is null. enabled is whether the meet can be joined before its host starts it, which
     * meets here never are. The callback hears the user's entry of the meet.
     */
    void scheduleMeet(String name, long start, long end, String binderId, String agenda, boolean autoRecord,
                      boolean enabled, Callback<UserBinder> callback);

    /** Changes a scheduled meet's name, agenda, times and auto-record. */
    void updateMeet(UserBinder meet, String name, long start, long end, String agenda, boolean autoRecord,
                    Callback<UserBinder> callback);

    void inviteMembers(UserBinder meet, String message, InviteesVO invitees, Callback<Void> callback);

    void cleanup();
}
