package com.belrazo.binder.plan;

/**
 * Hears that an action went past what the org's plan allows.
 */
public interface PlanLimitListener {
    void onMeetDurationExceeded(long maxLength);

    void onParticipantLimitExceeded(long maxSize);

    void onUpgradeRequired();

    void onFileSizeExceeded(String name, long maxSize);

    void onMaxLengthExceeded(long maxLength);

    void onUsageLimitExceeded(String name, long used, long max);

    void onUploadSizeExceeded(String name, long maxSize);

    void onQuotaExceeded();

    void onAttachmentSizeExceeded(String name, long maxSize);
}
