package com.belrazo.binder.ui.activitylog;

/**
 * The activity log's payload for a to-do copied or forwarded from one conversation to another,
 * by whom; sent as JSON.
 */
public class ToDoActivity {
    private String fromBinder;
    private String toBinder;
    private String userName;

    public void setFromBinder(String fromBinder) {
        this.fromBinder = fromBinder;
    }

    public void setToBinder(String toBinder) {
        this.toBinder = toBinder;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
