/*
 * Receives audit events, one LogEvent per call to onLogEvent.
 */
package com.belrazo.binder.model.api.audit;

public interface AuditLogListener {
    void onLogEvent(LogEvent event);
}
