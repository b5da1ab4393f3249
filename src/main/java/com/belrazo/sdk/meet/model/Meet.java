package com.belrazo.sdk.meet.model;

/**
 * A meet, as the host app sees one.
 */
public interface Meet {
    /** The meet key that joins it. */
    String getMeetId();

    String getTopic();

    /** Started and not yet ended. */
    boolean isInProgress();
}
