package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;

/**
 * A 1:1 call, read live from its entry in the user's call log: one Call per log entry.
 */
public class Call {
    private final UserCallLog callLog;

    public Call(UserCallLog callLog) {
        this.callLog = callLog;
    }

    public UserCallLog getUserCallLog() {
        return callLog;
    }

    public String getId() {
        return callLog.getId();
    }

    public CallState getState() {
        return CallState.fromStatus(callLog.getStatus());
    }

    /** The meet key of the meet the call runs in; empty until one is started for it. */
    public String getMeetId() {
        return callLog.getSessionKey();
    }

    public String getBoardId() {
        return callLog.getBoardId();
    }

    public String getPeerUserId() {
        return callLog.getPeerUserId();
    }

    /** Made by this user, rather than received. */
    public boolean isOutgoing() {
        return callLog.getBooleanProperty("is_outgoing");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Call && callLog.equals(((Call) o).callLog);
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }

    @Override
    public String toString() {
        return "Call{" + callLog.getId() + ", " + getState() + "}";
    }
}
