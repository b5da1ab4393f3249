/*
 * Collects a meet's title, agenda, start and end times, invitees and auto-record flag, and hands
 * them to a SchedulePresenter. onCreate reads the schedule type, requested time and, for nonzero
 * types, the invitee list from the arguments, then creates and initializes the presenter.
 * onViewCreated finds the views and only then attaches itself, so the presenter's immediate
 * showMeetInfo callback can fill the form. The date and time pickers write into both the labels
 * and meetInfo. The Schedule button copies the form into meetInfo and passes it with the invitees
 * to the presenter, which reports back through the ScheduleMeetView methods.
 */
package com.belrazo.mepsdk.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.base.DialogCallback;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.ScheduleValidator;
import com.belrazo.binder.ui.util.TimeFormatter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.SequencedItemVO;
import com.belrazo.binder.ui.vo.SimpleContactVO;
import com.belrazo.binder.ui.vo.TeamVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.invitation.InviteActivity;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class ScheduleMeetFragment extends BaseFragment
        implements View.OnClickListener, DialogCallback,
        InviteeListManager.Listener, ScheduleMeetView {

    public static final String TAG = "ScheduleMeetFragment";

    /**
     * Null until the first showMeetInfo call. The pickers and submitMeet dereference it, so they
     * rely on the presenter having been attached first.
     */
    MeetInfo meetInfo;

    /**
     * Invitees decoded from the "invitees" argument in onCreate. refreshInvitees pushes this list
     * into the invitee manager each time meet info is shown.
     */
    protected List<ContactInfo> contacts = new ArrayList<ContactInfo>();

    protected LinearLayout membersLayout;

    protected InviteeListManager inviteeManager;

    private SchedulePresenter presenter;

    private EditText meetTitleInput;
    private EditText agendaInput;
    private RelativeLayout startTimeContainer;
    private TextView startTimeText;
    private RelativeLayout endTimeContainer;
    private TextView endTimeText;
    private SwitchCompat autoRecordSwitch;

    /**
     * Read from the "schedule_type" argument and left at 0 when there are no arguments. Zero
     * versus nonzero picks the invitee manager mode and whether a binder is sent with the meet.
     * The value 2 also loads the existing meet's fields into the form.
     */
    private int scheduleType = 0;

    /**
     * The topic last received through showMeetInfo. readFormIntoMeetInfo uses it to build the
     * default name when the title field is left empty.
     */
    private String topic = "";

    /**
     * Only members from the arguments that pass the filter in onCreate. It is sent to the
     * presenter as inviteList when scheduleType is 1 or more.
     */
    protected List<Member> invitedUsers = new ArrayList<Member>();

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent intent) {
        // 100 is the request code of the invite screen
        if (reqCode != 100) {
            // Any other request code goes to the base class unchanged.
            super.onActivityResult(reqCode, resultCode, intent);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            // This local list shadows the field of the same name. The returned invitees go only to
            // the invitee manager, and the field keeps the argument invitees.
            ArrayList<ContactInfo> contacts = intent.getParcelableArrayListExtra("contacts");
            if (contacts != null) {
                inviteeManager.updateInvitees(contacts);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.getArguments() != null) {
            scheduleType = super.getArguments().getInt("schedule_type");
        }

        // A missing, zero or past "schedule_time" becomes the current time. For example, a value
        // from yesterday is replaced by now. The presenter later keeps only the date from this
        // value and rounds the time of day.
        long time = 0;
        if (getArguments() != null && getArguments().containsKey("schedule_time")) {
            time = getArguments().getLong("schedule_time");
        }
        long now = System.currentTimeMillis();
        if (time == 0 || time < now) {
            time = now;
        }

        // The presenter is created and initialized here, before any view exists. initialize
        // registers it on the EventBus, and onDestroy's cleanup unregisters it.
        presenter = new ScheduleMeetPresenterImpl();
        presenter.initialize(time);
        // restore saved instance state
        icepick.Icepick.restoreInstanceState(this, savedInstanceState);

        // Schedule type 0 builds the manager with mode 1 and reads no invitees. Every other type
        // uses mode 3 and decodes the "invitees" argument.
        if (scheduleType == 0) {
            inviteeManager = new InviteeListManager(getActivity(), 1, false, this);
        } else {
            inviteeManager = new InviteeListManager(getActivity(), 3, false, this);

            // Each wrapped VO becomes a bare entity that carries only its object id and item id.
            // Elements of any other class are skipped.
            ArrayList<Object> voList = Parcels.unwrap(super.getArguments().getParcelable("invitees"));
            if (voList != null) {
                for (Object o : voList) {
                    if (o instanceof SimpleContactVO) {
                        SimpleContact member = new SimpleContact();
                        member.setObjectId(((SimpleContactVO) o).getObjectId());
                        member.setItemId(((SimpleContactVO) o).getItemId());
                        contacts.add(new ContactInfo(member));
                    } else if (o instanceof MemberVO) {
                        Member member = new Member();
                        member.setObjectId(((MemberVO) o).getObjectId());
                        member.setItemId(((MemberVO) o).getItemId());
                        // A member is kept only if it is a team or not the current user, and only
                        // if it is not removed. Only such members are added to both invitedUsers
                        // and contacts.
                        if ((member.isTeam() || !member.isMyself()) && !member.isRemoved()) {
                            invitedUsers.add(member);
                            contacts.add(new ContactInfo(member));
                        }
                    } else if (o instanceof TeamVO) {
                        Team team = new Team();
                        team.setObjectId(((TeamVO) o).getObjectId());
                        team.setItemId(((TeamVO) o).getItemId());
                        contacts.add(new ContactInfo(team));
                    } else if (o instanceof SequencedItemVO) {
                        SequencedItem user = new SequencedItem();
                        user.setObjectId(((SequencedItemVO) o).getObjectId());
                        user.setItemId(((SequencedItemVO) o).getItemId());
                        contacts.add(new ContactInfo(user));
                    }
                }
            }
        }
        // Both modes end up non-editable.
        inviteeManager.setEditable(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the repository and unregisters the presenter from the EventBus. It pairs with
        // the initialize call in onCreate.
        presenter.cleanup();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        icepick.Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mRootView from BaseFragment and also returned.
        mRootView = inflater.inflate(R.layout.mep_fragment_schedule_meet, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        meetTitleInput = (EditText) view.findViewById(R.id.et_meet_title);
        agendaInput = (EditText) view.findViewById(R.id.et_meet_agenda);
        agendaInput.setHint(getString(R.string.Agenda));

        startTimeContainer = (RelativeLayout) view.findViewById(R.id.layout_start_time);
        // Clicks on either time row reach onClick, which opens the matching date-then-time picker
        // chain.
        startTimeContainer.setOnClickListener(this);
        startTimeText = (TextView) view.findViewById(R.id.tv_start_time);

        endTimeContainer = (RelativeLayout) view.findViewById(R.id.layout_end_time);
        endTimeContainer.setOnClickListener(this);
        endTimeText = (TextView) view.findViewById(R.id.tv_end_time);

        membersLayout = (LinearLayout) view.findViewById(R.id.layout_members);

        // Bound before attachView, because attachView triggers showMeetInfo and therefore
        // refreshInvitees.
        inviteeManager.bindLayout(membersLayout);

        autoRecordSwitch = (SwitchCompat) view.findViewById(R.id.switch_auto_record);

        // The record row is shown only when canToggleAutoRecord is true. That requires recording
        // to be enabled for the current user and auto-record not to be forced.
        view.findViewById(R.id.layout_record).setVisibility(presenter.canToggleAutoRecord() ? View.VISIBLE : View.GONE);

        // Must stay after every findViewById. The presenter calls showMeetInfo synchronously, and
        // that writes into the title, agenda, time and switch views.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        // onClick treats btn_left_text as cancel, which closes the screen, and btn_right_text as
        // Schedule, which submits.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Meet);
                actionBar.setLeftButtonText(R.string.Cancel);
                actionBar.setRightButtonText(R.string.Schedule);
            }
        };
    }

    @Override
    public void onInviteeRemoved(ContactInfo contactInfo) {
    }

    @Override
    public void onInviteesChanged(List<ContactInfo> inviteeList) {
    }

    @Override
    public void onInviteClick(View view) {
        // Request code 100 is the value onActivityResult checks for.
        startActivityForResult(InviteActivity.createIntent(getActivity(), inviteeManager.getInvitees()), 100);
    }

    @Override
    public void showMeetInfo(MeetInfo meetInfo, String topic) {
        bindMeetInfo(meetInfo, topic);
    }

    /**
     * Only the first call builds meetInfo from the presenter's times, or from the meet being
     * edited. Later calls redisplay the existing meetInfo unchanged.
     */
    private void bindMeetInfo(MeetInfo meetInfo, String topic) {
        // Runs on every call, so the manager is reset to the argument contacts even when meetInfo
        // already exists.
        refreshInvitees();

        if (this.meetInfo == null) {
            this.meetInfo = new MeetInfo();
            this.meetInfo.setName(getMeetName(topic));
            this.meetInfo.setStartTime(meetInfo.getStartTime());
            this.meetInfo.setEndTime(meetInfo.getEndTime());
            this.meetInfo.setEnabled(true);
            if (scheduleType == 2) {
                // Editing: the form holds the meet's own agenda, times and auto-record.
                UserBinder meet = getUserBinder();
                this.meetInfo.setAgenda(meet.getMeetAgenda());
                this.meetInfo.setStartTime(new Date(meet.getScheduledStartTime()));
                this.meetInfo.setEndTime(new Date(meet.getScheduledEndTime()));
                this.meetInfo.setAutoRecord(meet.isAutoRecord());
            }
        }

        // The fields are rewritten from this.meetInfo on every call. Any repeat call therefore
        // restores the stored values over the form.
        setMeetName(this.meetInfo.getName());
        setMeetAgenda(this.meetInfo.getAgenda());
        setStartTime(this.meetInfo.getStartTime().getTime());
        setEndTime(this.meetInfo.getEndTime().getTime());
        autoRecordSwitch.setChecked(this.meetInfo.isAutoRecord());

        this.topic = topic;
    }

    private void refreshInvitees() {
        inviteeManager.setInvitees(contacts, true);
    }

    /**
     * The "input_topic" argument wins when it is non-empty. Otherwise the name comes from the
     * _Meet format string filled with the topic. For example, with no argument and topic T, the
     * name is _Meet formatted with T.
     */
    public String getMeetName(String topic) {
        String meetName = getTopicArgument();
        return TextUtils.isEmpty(meetName) ? defaultMeetName(topic) : meetName;
    }

    private String defaultMeetName(String topic) {
        return AppConfig.getFormattedString(R.string._Meet, new Object[]{topic});
    }

    private String getTopicArgument() {
        // Without arguments this returns null, so getMeetName falls back to the default name.
        if (super.getArguments() == null) return null;
        return super.getArguments().getString("input_topic", null);
    }

    protected void setMeetName(String meetName) {
        Log.i(TAG, "setMeetName");
        if (meetTitleInput != null) {
            meetTitleInput.setText(meetName);
        }
    }

    protected void setMeetAgenda(String agenda) {
        Log.i(TAG, "setMeetAgenda");
        if (agendaInput != null) {
            agendaInput.setText(agenda);
        }
    }

    protected void setStartTime(long startTime) {
        Log.i(TAG, "setMeetStartTimes");
        if (startTimeText != null) {
            // Shows date and time with an abbreviated month on a 12-hour clock, formatted for the
            // device locale.
            String sTimeZone = DateUtils.formatDateTime(getActivity(), startTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_MONTH);
            startTimeText.setText(sTimeZone);
        }
    }

    protected void setEndTime(long endTime) {
        Log.i(TAG, "setMeetEndTimes");
        if (endTimeText != null) {
            String eTimeZone = DateUtils.formatDateTime(getActivity(), endTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_ABBREV_MONTH);
            endTimeText.setText(eTimeZone);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.btn_left_text == viewId) {
            closeScreen();
        } else if (R.id.btn_right_text == viewId) {
            submitMeet();
        } else if (R.id.layout_start_time == viewId) {
            showStartTimePicker();
        } else if (R.id.layout_end_time == viewId) {
            showEndTimePicker();
        }
    }

    private void submitMeet() {
        // The form is copied into meetInfo before the time check. The name, agenda and auto-record
        // values are therefore updated even when the check then returns.
        ViewUtils2.hideKeyboard(getActivity());
        readFormIntoMeetInfo();
        Date now = new Date();
        Date meetStart = meetInfo.getStartTime();
        Date meetEnd = meetInfo.getEndTime();
        // Start 10:00 with end 9:30 returns here after only a log. Equal times pass this check and
        // are left to the presenter's duration validation.
        if (meetEnd.before(meetStart)) {
            Log.w(TAG, "Schedule meet end date is before start date.");
            return;
        }

        if (presenter != null) {
            // Stays null when there is no invitee manager.
            List<ContactInfo> contacts = null;
            if (inviteeManager != null) {
                contacts = inviteeManager.getInvitees();
            }
            meetInfo.prepare();
            // Type 1 (from a conversation) and type 2 (editing a meet) pass the binder from the
            // arguments and the filtered members; type 0 schedules with no binder.
            if (scheduleType >= 1) {
                presenter.scheduleMeet(meetInfo, contacts, getUserBinder(), invitedUsers);
            } else {
                presenter.scheduleMeet(meetInfo, contacts, null, null);
            }
        }
    }

    private UserBinder getUserBinder() {
        if (getArguments() == null) {
            return null;
        }
        // Unwraps the "UserBinderVO" argument and converts it to a UserBinder on each call.
        return ((UserBinderVO) Parcels.unwrap(super.getArguments().getParcelable("UserBinderVO"))).toUserBinder();
    }

    protected void readFormIntoMeetInfo() {
        // Returns without reading the form if showMeetInfo has not yet built meetInfo.
        if (meetInfo == null) {
            Log.w(TAG, "doneButtonPressed(), <mMeetInfo> cannot be null!");
            return;
        }

        String meetName = meetTitleInput.getText().toString();
        // An empty title falls back to the same name rule used when the form was first filled.
        if (TextUtils.isEmpty(meetName)) {
            meetName = getMeetName(topic);
        }
        meetInfo.setName(meetName);
        String agenda = agendaInput.getText().toString();
        meetInfo.setAgenda(agenda);

        // A forced auto-record wins over the switch. For example, forced true with the switch off
        // still saves true.
        meetInfo.setAutoRecord(BelrazoCore.getInstance().getBinderStateManager().isAutoRecordForced() || autoRecordSwitch.isChecked());
    }

    /**
     * Opens a date dialog and then a time dialog. Both start from the current start time, and the
     * earliest selectable date is today. Choosing a time sets the start and moves the end to
     * exactly one hour later, which overwrites any end chosen before.
     */
    public void showStartTimePicker() {
        final Calendar today = Calendar.getInstance();
        final Calendar c = Calendar.getInstance();
        c.setTime(meetInfo.getStartTime());


        final DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date changes here. The hour and minute of the old start stay
                        // until the time dialog sets them.
                        c.set(year, monthOfYear, dayOfMonth);
                        TimePickerDialog pick = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                setStartTime(c.getTimeInMillis());
                                if (meetInfo != null) {
                                    meetInfo.setStartTime(c.getTime());
                                }
                                // The same Calendar is moved forward one hour to become the end.
                                // Picking 14:05 gives an end of 15:05, which may fall on the next
                                // day.
                                c.add(Calendar.HOUR_OF_DAY, 1);
                                setEndTime(c.getTimeInMillis());
                                if (meetInfo != null) {
                                    meetInfo.setEndTime(c.getTime());
                                }
                            }
                        },
                                c.get(Calendar.HOUR_OF_DAY),
                                c.get(Calendar.MINUTE),
                                false);
                        pick.setThemeDark(false);
                        // Uses a 1-hour step and a 5-minute step in the time picker.
                        pick.setTimeInterval(1, 5);
                        pick.setAccentColor(BrandingManager.getInstance().getAccentColor());
                        Calendar now = Calendar.getInstance();
                        // When the chosen date is today, times before the current clock cannot be
                        // picked. On any other date the earliest time is midnight.
                        if (DateUtils.isToday(c.getTimeInMillis())) {
                            pick.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                        } else {
                            pick.setMinTime(0, 0, 0);
                        }
                        pick.show(getActivity().getFragmentManager(), "Timepickerdialog");
                    }
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setMinDate(today);
        dpd.setAccentColor(BrandingManager.getInstance().getAccentColor());
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Changes only the end and never the start. The dialogs limit the end's date to the start's
     * date or later, and its time to the start time or later when both fall on the same day.
     */
    public void showEndTimePicker() {
        final Calendar c = Calendar.getInstance();
        c.setTime(meetInfo.getEndTime());
        final DatePickerDialog dpd = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        c.set(year, monthOfYear, dayOfMonth);
                        TimePickerDialog pick = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                c.set(Calendar.MINUTE, minute);
                                setEndTime(c.getTimeInMillis());
                                if (meetInfo != null) {
                                    meetInfo.setEndTime(c.getTime());
                                }
                            }
                        },
                                c.get(Calendar.HOUR_OF_DAY),
                                c.get(Calendar.MINUTE),
                                false);
                        pick.setThemeDark(false);
                        pick.setTimeInterval(1, 5);
                        Calendar startTime = Calendar.getInstance();
                        startTime.setTimeInMillis(meetInfo.getStartTime().getTime());
                        pick.setAccentColor(BrandingManager.getInstance().getAccentColor());
                        // This compares the start against the newly chosen end date, so the
                        // minimum time follows the date the user just picked.
                        if (TimeFormatter.isSameDay(meetInfo.getStartTime().getTime(), c.getTimeInMillis())) {
                            pick.setMinTime(startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND));
                        } else {
                            pick.setMinTime(0, 0, 0);
                        }
                        pick.show(getActivity().getFragmentManager(), "Timepickerdialog");
                    }
                },
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(meetInfo.getStartTime().getTime());
        dpd.setMinDate(startTime);
        dpd.setAccentColor(BrandingManager.getInstance().getAccentColor());
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void closeScreen() {
        // Finishes the whole host activity, not just this fragment.
        KeyboardUtil.hideSoftKeyboard(getActivity(), meetTitleInput);
        getActivity().finish();
    }

    @Override
    public void showScheduleSuccess() {
        ViewUtils2.showToast(AppConfig.getContext(), AppConfig.getString(R.string.Schedule_Meet_successfully));
    }

    @Override
    public void showError(int errorCode, String errorMsg) {
        // When ScheduleValidator.handleError returns true, no toast is shown. Otherwise the server
        // message is shown as a toast.
        if (ScheduleValidator.handleError(errorCode)) {
            return;
        }
        ViewUtils2.showToast(AppConfig.getContext(), errorMsg);
    }
}
