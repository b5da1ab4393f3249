/*
 * Operations the calendar fragment calls on its presenter: lifecycle forwarding, meet actions, day
 * selection and reloads, plus the selected date and the window end used to skip later meets.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;

import java.util.Date;

/**
 * Define current presenter functions
 */
public interface MeetCalendarPresenter extends Presenter<MeetCalendarView, Void> {

    void selectMeet(UserBinder meet);

    void joinMeet(UserBinder meet);

    void startMeet(UserBinder meet);

    void cancelMeet(UserBinder meet);

    void rejectMeet(UserBinder meet, InviteesVO data);

    void onBecomeVisible();

    Date getSelectedDate();

    void onDateSelected(final Date selectedDate);

    void loadMeets(final boolean loadCacheOnly);

    void resume();

    void pause();

    long getWindowEnd();
}
