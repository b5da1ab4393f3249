package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Date;

/** A row of the meet list: the meet and its day, as a Date and as its day key. */
public class MeetListItemVO {
    private final Date date;
    private final String dayKey;
    private final UserBinder meet;

    public MeetListItemVO(Date date, String dayKey, UserBinder meet) {
        this.date = date;
        this.dayKey = dayKey;
        this.meet = meet;
    }

    public Date getDate() {
        return date;
    }

    public String getDayKey() {
        return dayKey;
    }

    public UserBinder getMeet() {
        return meet;
    }
}
