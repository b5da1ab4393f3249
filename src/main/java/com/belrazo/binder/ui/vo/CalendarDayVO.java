package com.belrazo.binder.ui.vo;

import java.util.Date;

/** One day of the meet calendar strip; a blank filler day has no date. */
public class CalendarDayVO {
    private final Date date;
    private boolean hasMeet;
    private final boolean blank;

    public CalendarDayVO(Date date, boolean hasMeet) {
        this.date = date;
        this.hasMeet = hasMeet;
        this.blank = false;
    }

    public CalendarDayVO(boolean blank) {
        this.date = null;
        this.blank = blank;
    }

    public Date getDate() {
        return date;
    }

    public boolean hasMeet() {
        return hasMeet;
    }

    public void setHasMeet(boolean hasMeet) {
        this.hasMeet = hasMeet;
    }

    public boolean isBlank() {
        return blank;
    }
}
