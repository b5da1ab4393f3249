/*
 * Keeps a meet's repeat choice, end choice and end time as values that cannot change after
 * construction.
 */
package com.belrazo.binder.ui.vo;

/** How a scheduled meet repeats, and when the repetition ends. */
public class MeetRepeatInfo {
    public static final int REPEAT_NONE = 0;
    public static final int END_NEVER = 0;

    private final int repeatType;
    private final int endType;
    private final long endDate;

    public MeetRepeatInfo(int repeatType, int endType, long endDate) {
        this.repeatType = repeatType;
        this.endType = endType;
        this.endDate = endDate;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public int getEndType() {
        return endType;
    }

    /**
     * endDate is read as milliseconds since the epoch and a new Date is made on each call, so 0
     * gives the epoch itself, not null.
     */
    public java.util.Date getEndDate() {
        return new java.util.Date(endDate);
    }
}
