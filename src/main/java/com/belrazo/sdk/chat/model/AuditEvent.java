/*
 * Immutable value for one audit event. It holds the organization id, user id, type, name, a
 * timestamp and an extra string, all fixed at construction and exposed through getters.
 */
package com.belrazo.sdk.chat.model;

/**
 * An audit event of the linked user, as the host app receives it.
 */
public class AuditEvent {
    private final String orgId;
    private final String userId;
    private final String type;
    private final String name;
    private final long timestamp;
    private final String extra;

    /**
     * Every value is stored exactly as given. No field is checked or converted.
     */
    public AuditEvent(String orgId, String userId, String type, String name, long timestamp, String extra) {
        this.orgId = orgId;
        this.userId = userId;
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.extra = extra;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getExtra() {
        return extra;
    }
}
