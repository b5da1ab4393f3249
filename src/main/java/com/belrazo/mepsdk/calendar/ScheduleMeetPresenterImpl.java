/*
 * Drives the meet schedule screen. initialize stores the requested start time and registers on the
 * EventBus, and cleanup must later unregister it. attachView derives default start and end times
 * and sends them, with the current user's name as the topic, to the view. scheduleMeet takes one
 * of three paths: it updates an existing meet, syncs a local binder and calls itself again with
 * the queried binder, or creates the meet and then invites the contacts. Results reach the view as
 * progress, success, error and close calls, each guarded because detachView can clear the view.
 */
package com.belrazo.mepsdk.calendar;

import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.MeetRepository;
import com.belrazo.binder.model.api.MeetRepositoryImpl;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.events.ActionEvent;
import org.greenrobot.eventbus.EventBus;
import com.belrazo.binder.ui.events.ScheduleEvent;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.util.ScheduleValidator;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.core.BelrazoCore;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleMeetPresenterImpl implements SchedulePresenter {

    private static final String TAG = "ScheduleMeetPresenterImpl";

    /**
     * Used to create, update and invite, and released in cleanup.
     */
    private final MeetRepository meetRepository;
    private final ProfileInteractor userSession;

    private ScheduleMeetView view;
    /**
     * The requested start time in milliseconds. It is set by initialize and read once per
     * attachView.
     */
    private long selectedTime;
    /**
     * Set when the local-binder sync starts and cleared when the sync, query or validation fails.
     * Later passes while it is set do not show progress again.
     */
    private boolean scheduling;

    public ScheduleMeetPresenterImpl() {
        meetRepository = new MeetRepositoryImpl();
        userSession = ProfileInteractorImpl.getInstance();
        selectedTime = 0;
    }

    @Override
    public void initialize(Long data) {
        // EventBus rejects registering the same subscriber twice, so initialize must run only once
        // per instance.
        EventBus.getDefault().register(this);

        // With 0, selectedTime is set to now, so fillDefaultTimes takes today's date.
        if (data == 0) {
            Log.w(TAG, "initialize(), no data");
            selectedTime = System.currentTimeMillis();
            return;
        }

        // Stored unchanged. The fragment has already replaced past values with the current time.
        selectedTime = data;
    }

    @Override
    public void attachView(ScheduleMeetView view) {
        this.view = view;
        MeetInfo meetInfo = new MeetInfo();
        fillDefaultTimes(selectedTime, meetInfo);
        // The default auto-record value is simply whether auto-record is forced.
        meetInfo.setAutoRecord(BelrazoCore.getInstance().getBinderStateManager().isAutoRecordForced());
        if (this.view != null) {
            // The display name is used as the topic, or the user name when the display name is
            // empty.
            String topic = ProfileInteractorImpl.getInstance().getCurrentUser().getDisplayName();
            if (TextUtils.isEmpty(topic))
                topic = ProfileInteractorImpl.getInstance().getCurrentUser().getUserName();
            this.view.showMeetInfo(meetInfo, topic);
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Keeps the date from time but takes the hour and minute from the current clock, then rounds
     * up to the next half hour. The start always moves forward: at 14:00 it becomes 14:30, at
     * 14:10 it becomes 14:30, and at 14:45 it becomes 15:00. The end is one hour later. At 23:40
     * the start rolls over to midnight of the following day.
     */
    private void fillDefaultTimes(Long time, MeetInfo meetInfo) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        if (minute < 30) {
            c.add(Calendar.MINUTE, 30 - minute);
        } else {
            c.add(Calendar.MINUTE, 60 - minute);
        }

        if (meetInfo != null) {
            meetInfo.setStartTime(c.getTime());
        }

        c.add(Calendar.HOUR_OF_DAY, 1);
        if (meetInfo != null) {
            meetInfo.setEndTime(c.getTime());
        }

    }

    @Override
    public void cleanup() {
        meetRepository.cleanup();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void scheduleMeet(final MeetInfo meetInfo, final List<ContactInfo> contacts,
                             final UserBinder binder, final List<Member> inviteList) {
        // A binder that is already a meet means editing, so the meet is updated and no new one is
        // created.
        if (binder != null && binder.isMeet() && meetInfo != null) {
            updateMeet(binder, meetInfo);
            return;
        }
        String binderId = null;
        // The meet is tied to the binder only when BinderNameFormatter.matchesMembers returns
        // true. Otherwise binderId stays null and the meet is created on its own.
        if (binder != null && BinderNameFormatter.matchesMembers(inviteList, contacts))
            binderId = binder.getBoardId();

        Log.i(TAG, "schedule: binderId={}", binderId);

        // A local binder is synced first, then queried, and MEET_SCHEDULED is posted. After that
        // the method calls itself with the queried binder. While scheduling is true this branch is
        // skipped, so the second pass goes on to validation and creation with the progress from
        // the first pass still shown.
        if ((binder != null) && binder.isLocal() && !TextUtils.isEmpty(binderId) && !scheduling) {
            if (view != null) {
                view.showProgress();
            }
            scheduling = true;

            LocalBoardUtils.syncLocalBoard(binder.getBoardId(),
                    new ApiBase.Callback<String>() {
                        @Override
                        public void onCompleted(String object) {
                            Log.i(TAG, "syncLocalBoard: response={}", object);
                            InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(object, new ApiBase.Callback<UserBinder>() {
                                @Override
                                public void onCompleted(UserBinder object) {
                                    Log.i(TAG, "queryBinder: success");
                                    ScheduleEvent bus = new ScheduleEvent(
                                            ScheduleEvent.Type.MEET_SCHEDULED,
                                            binder.getBoardId(), object
                                    );
                                    org.greenrobot.eventbus.EventBus.getDefault().post(bus);
                                    scheduleMeet(meetInfo, contacts, object, inviteList);
                                }

                                @Override
                                public void onError(final int errorCode, final String message) {
                                    Log.e(TAG, "queryBinder: errorCode={}, message={}", errorCode, message);
                                    // Clearing the flag lets the user submit again after a failed
                                    // query.
                                    scheduling = false;
                                    if (view != null) {
                                        view.hideProgress();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(final int errorCode, final String message) {
                            Log.e(TAG, "syncLocalBoard: errorCode={}, message={}", errorCode, message);
                            scheduling = false;
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    }
            );
            return;
        }

        if (meetInfo != null) {
            // If either validator returns true, this aborts, hiding any progress left from a
            // local-binder sync. contacts must not be null here.
            if (ScheduleValidator.isInviteeLimitExceeded(true, contacts.size())) {
                abortScheduling();
                return;
            }
            if (ScheduleValidator.isDurationInvalid(meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime())) {
                abortScheduling();
                return;
            }

            // Progress is shown only when the sync branch has not already shown it.
            if (view != null && !scheduling) {
                view.showProgress();
            }

            meetRepository.scheduleMeet(meetInfo.getName(), meetInfo.getStartTime().getTime(), meetInfo.getEndTime().getTime(),
                    binderId,
                    meetInfo.getAgenda(), meetInfo.isAutoRecord(), meetInfo.isEnabled(), new ApiBase.Callback<UserBinder>() {
                        @Override
                        public void onCompleted(final UserBinder binder) {
                            Log.i(TAG, "schedule onCompleted()");

                            // Null entries are skipped. Team entities and team members go to
                            // teamIds. Any other contact goes in by user id when it has one,
                            // otherwise by email, and is dropped when it has neither. For example,
                            // a contact with both a user id and an email is sent only by user id.
                            if (contacts != null) {
                                List<String> emails = new ArrayList<String>();
                                List<String> userIds = new ArrayList<String>();
                                List<String> teamIds = new ArrayList<String>();
                                for (ContactInfo contactInfo : contacts) {
                                    if (contactInfo == null) continue;
                                    if (contactInfo.getEntity() instanceof Team) {
                                        teamIds.add(((Team) contactInfo.getEntity()).getTeamId());
                                    } else if (contactInfo.getEntity() instanceof Member
                                            && ((Member) contactInfo.getEntity()).isTeam()) {
                                        teamIds.add(((Member) contactInfo.getEntity()).getTeam().getTeamId());
                                    } else {
                                        String email = contactInfo.getEmail();
                                        String userId = contactInfo.getUserId();
                                        if (!TextUtils.isEmpty(userId)) {
                                            userIds.add(userId);
                                        } else if (!TextUtils.isEmpty(email)) {
                                            emails.add(email);
                                        }
                                    }
                                }
                                InviteesVO invitees = new InviteesVO();
                                invitees.setEmails(emails);
                                invitees.setUserIds(userIds);
                                invitees.setTeamIds(teamIds);
                                // The invitation call gets no callback, so success is reported
                                // without waiting for it.
                                meetRepository.inviteMembers(binder, null, invitees, null);
                            }
                            if (view != null) {
                                view.showScheduleSuccess();
                                view.closeScreen();
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onError(final int errorCode, final String message) {
                            Log.i(TAG, "schedule onError(), errorCode={}, message={}", errorCode, message);
                            if (view != null) {
                                view.showError(errorCode, message);
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    /**
     * Progress is hidden only when the sync branch set scheduling, because only that branch showed
     * it before validation.
     */
    private void abortScheduling() {
        if (scheduling && view != null) {
            view.hideProgress();
        }
        scheduling = false;
    }

    /** Saves the form into the meet being edited. */
    private void updateMeet(UserBinder meet, MeetInfo meetInfo) {
        // An invalid duration returns before any progress is shown.
        if (ScheduleValidator.isDurationInvalid(meetInfo.getEndTime().getTime() - meetInfo.getStartTime().getTime())) {
            return;
        }
        if (view != null) {
            view.showProgress();
        }
        meetRepository.updateMeet(meet, meetInfo.getName(), meetInfo.getStartTime().getTime(), meetInfo.getEndTime().getTime(),
                meetInfo.getAgenda(), meetInfo.isAutoRecord(), new ApiBase.Callback<UserBinder>() {
                    @Override
                    public void onCompleted(UserBinder updated) {
                        if (view != null) {
                            view.hideProgress();
                            view.showScheduleSuccess();
                            view.closeScreen();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                            view.showError(errorCode, message);
                        }
                    }
                });
    }

    @org.greenrobot.eventbus.Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Type 105 events carry a contact list, which is forwarded to the view's
        // onInviteesChanged.
        if (event.getType() == 105) {
            List<ContactInfo> contacts = (List<ContactInfo>) event.getData();
            if (view != null)
                view.onInviteesChanged(contacts);
        }
    }

    @Override
    public boolean canToggleAutoRecord() {
        // The fragment uses this result to show or hide the record row.
        return userSession.getCurrentUser().isRecordingEnabled()
                && !BelrazoCore.getInstance().getBinderStateManager().isAutoRecordForced();
    }
}
