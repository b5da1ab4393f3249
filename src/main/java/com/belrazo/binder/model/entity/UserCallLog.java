/*
 * Call log entry whose fields are read from stored properties by key. The call ID and session key
 * are cached once a non-empty value is read, and equality rests on the call ID alone.
 */
package com.belrazo.binder.model.entity;
import org.apache.commons.lang3.StringUtils;

public class UserCallLog extends BaseEntity {

    /**
     * Cached by getCallId; an empty or null property is read again on each call.
     */
    private String callId;
    private String sessionKey;

    public String getCallId() {
        if (StringUtils.isEmpty(callId)) {
            callId = super.getStringProperty("call_id");
        }
        return callId;
    }

    public int getType() {
        return super.getIntProperty("type");
    }

    public int getStatus() {
        return super.getIntProperty("status");
    }

    public long getStartTime() {
        return super.getLongProperty("start_time");
    }

    public long getEndTime() {
        return super.getLongProperty("end_time");
    }

    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    public String getBoardId() {
        return super.getStringProperty("board_id");
    }

    public String getSessionKey() {
        if (StringUtils.isEmpty(sessionKey)) {
            sessionKey = super.getStringProperty("session_key");
        }
        return sessionKey;
    }

    public int getClientType() {
        return super.getIntProperty("client_type");
    }

    public String getPeerUserId() {
        return super.getStringProperty("peer_user_id");
    }

    public String getPeerFirstName() {
        return super.getStringProperty("peer_first_name");
    }

    public String getPeerLastName() {
        return super.getStringProperty("peer_last_name");
    }

    public String getPeerSipAddress() {
        return super.getStringProperty("peer_sip_address");
    }

    public int getPeerClientType() {
        return super.getIntProperty("peer_client_type");
    }

    public long getSequence() {
        return super.getLongProperty("sequence");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Unlike Contact and BinderTransaction, equality skips the base comparison: two logs of
        // this class are equal whenever their call IDs match, including when both are null.
        UserCallLog callLog = (UserCallLog) o;
        return StringUtils.equals(getCallId(), callLog.getCallId());
    }

    @Override
    public int hashCode() {
        // A null call ID hashes to 0, which agrees with equals treating two null IDs as equal.
        String id = getCallId();
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Printing reads seven values and may cache the session key through getSessionKey.
        return "UserCallLog{" +
                "sequence='" + getSequence() + '\'' +
                ", meetId='" + getSessionKey() + '\'' +
                ", callState='" + getStatus() + '\'' +
                ", callType='" + getType() + '\'' +
                ", clientType='" + getClientType() + '\'' +
                ", peerClientType='" + getPeerClientType() + '\'' +
                ", peerUserId='" + getPeerUserId() + '\'' +
                '}';
    }
}
