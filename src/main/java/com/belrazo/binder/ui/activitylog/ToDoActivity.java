package com.belrazo.binder.ui.activitylog;

/** The details of a to-do copied or forwarded from one binder to another, as logged. */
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
