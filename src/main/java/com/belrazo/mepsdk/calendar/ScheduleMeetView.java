package com.belrazo.mepsdk.calendar;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * The schedule meet form, as its presenter drives it.
 */
public interface ScheduleMeetView extends BaseView {
    /** Fills the form; topic names the user, for the default meet name. */
    void showMeetInfo(MeetInfo meetInfo, String topic);

    void showScheduleSuccess();

    void closeScreen();

    void showError(int errorCode, String message);

    /** Contacts were picked to invite. */
    void onInviteesChanged(List<ContactInfo> invitees);
}
