package com.belrazo.binder.model.api;

/**
 * Posts events of the user's activity (to-dos, calls, sessions, files, transactions) to the
 * server's activity log.
 */
public interface ActivityLogApi {

    /**
     * @param category the event's group, such as "TO_DOS"
     * @param action   the event, such as "TO_DO_COPIED"
     * @param email    the email of the user it is logged for
     * @param data     the event's details as JSON, or "" for none
     */
    void postActivityLog(String category, String action, String email, String data, ApiBase.Callback<Void> callback);

    /** Drops the callback of a post still under way. */
    void cleanup();
}
