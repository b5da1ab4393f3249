package com.belrazo.binder.ui.app;

/**
 * Actions of the app's local broadcasts.
 */
public final class AppBroadcasts {

    /**
     * The push token changed.
     */
    public static final String ACTION_TOKEN_UPDATED = "com.belrazo.action.TOKEN_UPDATED";
    /**
     * A sync with the server finished.
     */
    public static final String ACTION_SYNC_DONE = "com.belrazo.action.SYNC_DONE";
    /**
     * A voice recording started.
     */
    public static final String ACTION_VOICE_RECORD = "com.belrazo.action.VOICE_RECORD";

    private AppBroadcasts() {
    }
}
