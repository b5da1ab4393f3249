package com.belrazo.binder.ui.activitylog;

/**
 * The activity log's payload for a call the user missed, from whom; sent as JSON.
 */
public class CallActivity {
    private String callerId;
    private String callerName;
    private String contactType;

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public void setContactType(String contactType) {
        this.contactType = contactType;
    }
}
