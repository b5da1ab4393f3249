/*
 * Holds a logged missed call's caller id, caller name and contact type, each stored as given
 * through its own setter.
 */
package com.belrazo.binder.ui.activitylog;

/** The details of a missed call, as logged. */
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
