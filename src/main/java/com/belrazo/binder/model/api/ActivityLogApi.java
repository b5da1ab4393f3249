package com.belrazo.binder.model.api;

/**
 * Posts what the user did to the org's activity log on the server.
 */
public interface ActivityLogApi extends ApiBase {

    /**
     * @param category the kind of activity, e.g. "USER_SESSIONS"
     * @param action   what happened, e.g. "USER_SESSION_EXPIRED"
     * @param email    the user who did it
     * @param data     the activity's details as JSON, or ""
     */
    void postActivityLog(String category, String action, String email, String data, Callback<Void> callback);

    /** The answer of a post still on its way is dropped. */
    void cleanup();
}
