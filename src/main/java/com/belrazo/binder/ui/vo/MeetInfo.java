/*
 * Holds what the user fills in for a new meet through plain getters and setters; call prepare once
 * the form is done and before its values are sent.
 */
package com.belrazo.binder.ui.vo;

import java.util.Date;

/** The form of a meet being scheduled. */
public class MeetInfo {
    private String name;
    private String agenda;
    private Date startTime;
    private Date endTime;
    private boolean autoRecord;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public boolean isAutoRecord() {
        return autoRecord;
    }

    public void setAutoRecord(boolean autoRecord) {
        this.autoRecord = autoRecord;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Trims the name and agenda before they are sent; a blank agenda is sent as none. */
    public void prepare() {
        // A null name stays null; otherwise only the surrounding spaces go, so "  Weekly sync "
        // becomes "Weekly sync".
        name = name == null ? null : name.trim();
        // A null, empty or all-space agenda becomes null, so "   " gives null while " Plan " gives
        // "Plan".
        agenda = agenda == null || agenda.trim().isEmpty() ? null : agenda.trim();
    }
}
