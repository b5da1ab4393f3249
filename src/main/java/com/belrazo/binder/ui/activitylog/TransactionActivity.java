package com.belrazo.binder.ui.activitylog;

/**
 * The activity log's payload for an action on a flow step, with the step's assignees; sent as JSON.
 */
public class TransactionActivity {
    private String id;
    private String title;
    private String recipients;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }
}
