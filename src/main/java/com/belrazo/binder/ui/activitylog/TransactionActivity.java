package com.belrazo.binder.ui.activitylog;

/** The details of a transaction the user acted on, as logged. */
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
