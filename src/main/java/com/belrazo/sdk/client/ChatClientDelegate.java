package com.belrazo.sdk.client;

import com.belrazo.sdk.chat.model.AuditEvent;

/**
 * The linked client, as the host app holds it.
 */
public interface ChatClientDelegate {

    interface AuditEventListener {
        void onEvent(AuditEvent event);
    }

    /** Receives the linked user's audit events. */
    void setAuditEventListener(AuditEventListener listener);

    AuditEventListener getAuditEventListener();
}
