package com.belrazo.sdk.chat.model;

/**
 * A transaction button the user tapped, handed to the host app: where it is, which button, its
 * payload, and the callback URL and timeout the host posts it with.
 */
public class TransactionData {
    public final String binderId;
    public final long transactionId;
    public final String stepId;
    public final String buttonId;
    public final String payload;
    public final String callbackUrl;
    public final long timeout;

    public TransactionData(String binderId, long transactionId, String stepId, String buttonId,
                           String payload, String callbackUrl, long timeout) {
        this.binderId = binderId;
        this.transactionId = transactionId;
        this.stepId = stepId;
        this.buttonId = buttonId;
        this.payload = payload;
        this.callbackUrl = callbackUrl;
        this.timeout = timeout;
    }
}
