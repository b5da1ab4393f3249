/*
 * Keeps one shared listener and a started flag for audit events; the setter and start and stop
 * only record them, with no checks or further calls.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.api.audit.AuditLogListener;

/**
 * Hands the session's audit events to the listener while started.
 */
public final class AuditLogger {
    private static final AuditLogger INSTANCE = new AuditLogger();

    private AuditLogListener listener;
    private boolean started;

    public static AuditLogger getInstance() {
        return INSTANCE;
    }

    public void setListener(AuditLogListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
