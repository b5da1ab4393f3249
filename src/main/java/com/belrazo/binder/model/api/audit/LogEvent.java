package com.belrazo.binder.model.api.audit;

/**
 * One audit event: what happened, when, with any extra detail.
 */
public class LogEvent {
    public final String type;
    public final String name;
    public final long timestamp;
    public final String extra;

    public LogEvent(String type, String name, long timestamp, String extra) {
        this.type = type;
        this.name = name;
        this.timestamp = timestamp;
        this.extra = extra;
    }
}
