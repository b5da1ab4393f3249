package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * The Long given to initialize is the requested start time in milliseconds; 0 means none.
 */
public interface SchedulePresenter extends Presenter<ScheduleMeetView, Long> {

    public void scheduleMeet(MeetInfo meetInfo, List<ContactInfo> contacts, UserBinder binder, List<Member> inviteList);

    public boolean canToggleAutoRecord();
}
