package com.belrazo.sdk.client.impl;

import com.belrazo.core.BelrazoCore;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.client.ChatClientDelegate;

/**
 * The linked client: the server addresses it was linked with and the host app's listeners.
 */
public final class ChatClientDelegateImpl implements ChatClientDelegate {
    private static final ChatClientDelegateImpl INSTANCE = new ChatClientDelegateImpl();

    private String baseDomain;
    private String httpsDomain;
    private String wssDomain;
    private LinkConfig linkConfig;
    private AuditEventListener auditEventListener;

    public static ChatClientDelegateImpl getInstance() {
        return INSTANCE;
    }

    /** Linking by base domain; the HTTPS and socket domains are cleared. */
    public void setBaseDomain(String baseDomain) {
        this.baseDomain = baseDomain;
        this.httpsDomain = null;
        this.wssDomain = null;
    }

    /** Linking by HTTPS and socket domain; the base domain is cleared. */
    public void setDomain(String httpsDomain, String wssDomain) {
        this.baseDomain = null;
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    public void setLinkConfig(LinkConfig linkConfig) {
        this.linkConfig = linkConfig;
    }

    /** The linked user's notification source, or null when not linked. */
    public TransactionBoardCache getTransactionBoardCache() {
        return BoardRequestClient.getSdk().isLinked() ? BelrazoCore.getInstance().getTransactionBoardCache() : null;
    }

    @Override
    public void setAuditEventListener(AuditEventListener listener) {
        this.auditEventListener = listener;
    }

    @Override
    public AuditEventListener getAuditEventListener() {
        return auditEventListener;
    }
}
