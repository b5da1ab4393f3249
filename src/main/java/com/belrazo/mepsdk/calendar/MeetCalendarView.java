/*
 * Callbacks a presenter uses to drive the calendar screen. The set methods replace the whole
 * calendar or meet list, and the update methods change or extend it. addMeets, updateMeets and
 * removeMeets apply changes to single meets, and the rest navigate, prompt, or show and hide
 * progress.
 */
package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.CalendarDayVO;
import com.belrazo.binder.ui.vo.MeetListItemVO;

import java.util.Date;
import java.util.List;

/**
 * Define current view functions
 */
public interface MeetCalendarView extends BaseView {

    void setActionBarTitle(String title);

    void setMeetListItems(List<MeetListItemVO> items, int selectIndex);

    /**
     * newDataCount travels with items to the adapter's appendItems.
     */
    void updateMeetListItems(List<MeetListItemVO> items, int newDataCount);

    void setCalendarItems(List<CalendarDayVO> list, int selectedIndex);

    void updateCalendarItems(List<CalendarDayVO> list, int selectedIndex);

    void openBinder(String binderId);

    void showLeaveMessageHint(InviteesVO data);

    void refreshAdapter();

    /**
     * Scroll to a date
     */
    void scrollToDate(Date selectedDate);

    void showMeetScreen(final UserBinder meet);

    void addMeets(List<UserBinder> meets);

    void updateMeets(List<UserBinder> meets);

    void removeMeets(List<UserBinder> meets);

    void showStartingProgress();

    void hideRefreshing();
}
