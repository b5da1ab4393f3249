package com.belrazo.binder.plan;

/**
 * Hears an action go past a limit of the org's plan, to ask the user to upgrade.
 */
public interface PlanLimitListener {
    void onMeetDurationExceeded(long maxLength);

    void onParticipantLimitExceeded(long maxSize);

    void onUpgradeRequired();

    void onFileSizeExceeded(String filename, long maxSize);

    void onMaxLengthExceeded(long maxLength);

    void onUsageLimitExceeded(String type, long usage, long usageLimit);

    void onUploadSizeExceeded(String filename, long maxSize);

    void onQuotaExceeded();

    void onAttachmentSizeExceeded(String filename, long maxSize);
}
