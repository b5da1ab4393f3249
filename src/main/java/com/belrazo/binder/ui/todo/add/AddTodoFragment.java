package com.belrazo.binder.ui.todo.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.base.DialogCallback;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.flow.todo.FlowDatePickerDialog;
import com.belrazo.binder.ui.mention.MentionAdapter;
import com.belrazo.binder.ui.todo.detail.assign.AssigneePickerFragment;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.util.MentionUtil;
import com.belrazo.binder.ui.util.TimeFormatter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class AddTodoFragment extends BaseFragment<AddTodoPresenter> implements View.OnClickListener, DialogCallback, FlowDatePickerDialog.DismissListener, AddTodoView {
    public static final String TAG = "AddTodoFragment";

    //Views
    protected ActionBarView actionBar;
    /**
     * Each icon is toggled with setEnabled to show whether its row has a value; all start disabled
     * in onViewCreated.
     */
    protected BrandingStateImageView todoIcon;
    protected AutoMentionedTextView titleInput;
    protected BrandingStateImageView descriptionIcon;
    protected EditText descriptionInput;
    protected View priorityLayout;
    protected BrandingStateImageView priorityIcon;
    protected TextView priorityText;
    protected View dueDateLayout;
    protected BrandingStateImageView dueDateIcon;
    protected TextView dueDateText;
    protected View assignLayout;
    protected BrandingStateImageView assigneeIcon;
    protected MXAvatarImageView assigneeAvatar;
    protected TextView assigneeName;
    protected View remindLayout;
    protected BrandingStateImageView remindIcon;
    protected TextView remindText;

    //Data
    private MentionAdapter mentionAdapter;
    /**
     * Read from the "UserBinderVO" argument in onCreate; its board id is passed to the assignee
     * picker.
     */
    private UserBinder binder;
    /**
     * Flipped by each tap on the priority row.
     */
    private boolean important = false;
    /**
     * Set from the assignee picker result; null means unassigned and empties the row.
     */
    private Contact assignee = null;
    /**
     * Epoch milliseconds; 0 means not set, and dismissing the matching date dialog resets the
     * value to 0.
     */
    private long dueDate = 0;
    private long remindTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a Parceler-wrapped UserBinderVO. The presenter is initialized
        // with the binder here but attached only once the views exist in onViewCreated.
        binder = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO"))).getUserBinder();
        // Starts empty; onMembersLoaded and onContactsLoaded fill it, and typing a mention filters
        // it.
        mentionAdapter = new MentionAdapter<>(getActivity(), new ArrayList<>());
        presenter = new AddTodoPresenterImpl();
        presenter.initialize(binder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //title
        todoIcon = (BrandingStateImageView) view.findViewById(R.id.iv_todo_icon);
        titleInput = (AutoMentionedTextView) view.findViewById(R.id.tv_todo_title);
        final String hint = getString(R.string.Add_Subject);
        ForegroundColorSpan fcs = new ForegroundColorSpan(AppConfig.getColor(R.color.mxRed));
        SpannableStringBuilder ssb = new SpannableStringBuilder(hint + "*");
        // For a hint of length n the span covers n to n+1, which is exactly the appended "*", so
        // only the asterisk is coloured.
        ssb.setSpan(fcs, hint.length(), hint.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleInput.setHint(ssb);
        titleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a title of only spaces leaves the icon off and Add disabled; Add
                // also needs the presenter to accept the rest of the form.
                String enteredTitle = s.toString().trim();
                if (enteredTitle.length() > 0) {
                    todoIcon.setEnabled(true);
                } else {
                    todoIcon.setEnabled(false);
                }
                // actionBar is assigned only when getActionBarConfig's configure runs.
                actionBar.setRightButtonTextEnable(enteredTitle.length() > 0 && presenter.isInputValid());
            }
        });

        titleInput.setAdapter(mentionAdapter);
        titleInput.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onAutoMentioned(CharSequence s) {
                if (mentionAdapter != null) {
                    // Filters suggestions by the text the widget reports as the mention being
                    // typed.
                    mentionAdapter.filter(s.toString());
                }
            }
        });

        //description
        descriptionIcon = (BrandingStateImageView) view.findViewById(R.id.iv_des_icon);
        descriptionInput = (EditText) view.findViewById(R.id.ed_todo_des);
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Not trimmed, unlike the title: whitespace alone turns the description icon on.
                if (s.toString().length() > 0) {
                    descriptionIcon.setEnabled(true);
                } else {
                    descriptionIcon.setEnabled(false);
                }
            }
        });

        //priority
        priorityLayout = view.findViewById(R.id.layout_priority);
        priorityLayout.setOnClickListener(this);
        priorityIcon = (BrandingStateImageView) view.findViewById(R.id.iv_priority_icon);
        priorityText = (TextView) view.findViewById(R.id.tv_priority);


        //due date
        dueDateLayout = view.findViewById(R.id.layout_due_date);
        dueDateLayout.setOnClickListener(this);
        dueDateIcon = (BrandingStateImageView) view.findViewById(R.id.iv_due_date_icon);
        dueDateText = (TextView) view.findViewById(R.id.tv_due_date);

        //assign
        assignLayout = view.findViewById(R.id.layout_assign);
        assignLayout.setOnClickListener(this);
        assigneeIcon = (BrandingStateImageView) view.findViewById(R.id.iv_assignee_icon);
        assigneeAvatar = (MXAvatarImageView) view.findViewById(R.id.iv_assign_avatar);
        assigneeName = (TextView) view.findViewById(R.id.tv_assign_name);

        //remind me
        remindLayout = view.findViewById(R.id.layout_remind_me);
        remindLayout.setOnClickListener(this);
        remindIcon = (BrandingStateImageView) view.findViewById(R.id.iv_remind_icon);
        remindText = (TextView) view.findViewById(R.id.tv_remind);

        // No field has a value yet; the update methods enable these icons as values arrive.
        todoIcon.setEnabled(false);
        descriptionIcon.setEnabled(false);
        priorityIcon.setEnabled(false);
        dueDateIcon.setEnabled(false);
        assigneeIcon.setEnabled(false);
        remindIcon.setEnabled(false);

        // Attached last, so callbacks such as onFormChanged and onMembersLoaded run only after the
        // views and the mention adapter are set up.
        presenter.attachView(this);
    }

    @Override
    public void onFormChanged() {
        updateSaveButton();
    }

    @Override
    public void updateSaveButton() {
        // Does nothing until configure has stored the action bar.
        if (actionBar != null) {
            actionBar.setRightButtonTextEnable(titleInput.getText().toString().trim().length() > 0 && presenter.isInputValid());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTablet) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                // Keeps the host's action bar so the title watcher and updateSaveButton can enable
                // Add later. The initial state is computed here and stays disabled while the title
                // view or presenter does not exist yet.
                AddTodoFragment.this.actionBar = actionBar;
                actionBar.setTitle(getString(R.string.New_To_Do));
                actionBar.setLeftButtonText(R.string.Cancel);
                actionBar.setRightButtonText(R.string.Add);
                boolean isValid = presenter != null ? presenter.isInputValid() : false;
                boolean isEnabled = (titleInput != null) && titleInput.getText().toString().trim().length() > 0 && isValid;
                if (AddTodoFragment.this.actionBar != null) {
                    AddTodoFragment.this.actionBar.setRightButtonTextEnable(isEnabled);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            onCancel();
        } else if (id == R.id.layout_priority) {
            // The flag flips first, and the row is then redrawn from the new value.
            important = !important;
            togglePriority();
        } else if (id == R.id.layout_assign) {
            pickAssignee();
        } else if (id == R.id.layout_remind_me) {
            pickRemindTime();
        } else if (id == R.id.layout_due_date) {
            pickDueDate();
        } else if (id == R.id.btn_right_text) {
            String title = titleInput.getText().toString();
            String description = descriptionInput.getText().toString();
            // Checked without trimming, while the Add button is enabled only for a non-blank
            // trimmed title. Mention ids come from matching the title text against the adapter's
            // loaded members and contacts.
            if (!TextUtils.isEmpty(title)) {
                presenter.createTodo(
                        title,
                        description,
                        important,
                        dueDate,
                        assignee,
                        remindTime,
                MentionUtil.getMentionedIds(title, mentionAdapter.getItems()));
            }
        }
    }

    private void togglePriority() {
        if (important) {
            priorityIcon.setEnabled(true);
            priorityText.setText(getResources().getString(R.string.Important));
        } else {
            priorityIcon.setEnabled(false);
            priorityText.setText("");
        }
    }

    private void pickAssignee() {
        Bundle args = new Bundle();
        args.putString("binder_id", getBinderId());
        // Request code 100 is the one onActivityResult reads the chosen assignee from.
        ViewUtils2.showFragmentForResult(getActivity(), this, 100, ActivityRouter.getContainerActivity(8), AssigneePickerFragment.class.getName(), args, null);
    }

    private void pickRemindTime() {

        final FlowDatePickerDialog dpd = new FlowDatePickerDialog();

        // Pass current time as default
        final Calendar calendar = Calendar.getInstance();
        // An existing reminder preselects its date and passes showCustomButton to the dialog;
        // otherwise the picker opens on the current date.
        if (remindTime > 0) {
            calendar.setTimeInMillis(remindTime);
            Bundle arguments = new Bundle();
            arguments.putBoolean("showCustomButton", true);
            dpd.setArguments(arguments);
        }

        dpd.setDismissListener(this);
        dpd.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // The shared calendar carries the picked date into the time dialog, and remindTime
                // is written only after a time is also chosen, so leaving at the time step keeps
                // the old value.
                calendar.set(year, monthOfYear, dayOfMonth);
                final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        remindTime = calendar.getTimeInMillis();
                        updateRemindText();
                    }

                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                timePickerDialog.vibrate(false);
                // Hours step by 1 and minutes by 5.
                timePickerDialog.setTimeInterval(1, 5);
                // limit the time when the picked day is today
                final Calendar now = Calendar.getInstance();
                // If the picked day is today, times before the current hour, minute and second are
                // blocked; other days allow any time from midnight. For example, opening it at
                // 14:20 and picking today makes 14:20 the earliest choice.
                if (DateUtils.isToday(calendar.getTimeInMillis())) {
                    timePickerDialog.setMinTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
                } else {
                    timePickerDialog.setMinTime(0, 0, 0);
                }
                timePickerDialog.setAccentColor(BrandingManager.getInstance().getBrandingColor());
                timePickerDialog.show(getActivity().getFragmentManager(), "REMIND_TIME_PICKER_DLG");
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // today is the minimum date
        final Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        // Dates before today cannot be picked.
        dpd.setMinDate(today);
        dpd.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        // This tag must match the one onDialogDismissed checks to clear the reminder.
        dpd.show(getActivity().getFragmentManager(), "REMIND_DATE_PICKER");
    }

    private void pickDueDate() {
        showDueDatePicker();
    }

    protected String getBinderId() {
        if (binder != null) {
            return binder.getBoardId();
        }
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the assignee picker's request is handled. A result other than OK keeps the current
        // assignee, and an OK result with no data or an unrecognized object clears it.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Parcelable p = data.getParcelableExtra("vo");
                        Object obj = Parcels.unwrap(p);
                        // A BinderMemberVO yields its member and a UserVO its user; both are
                        // Contacts.
                        if (obj instanceof BinderMemberVO) {
                            BinderMemberVO memberVO = (BinderMemberVO) obj;
                            assignee = memberVO.getMember();
                        } else if (obj instanceof UserVO) {
                            UserVO userVO = (UserVO) obj;
                            assignee = userVO.getUser();
                        } else {
                            assignee = null;
                        }
                    } else {
                        assignee = null;
                    }
                    updateAssignee();
                }
                break;
        }
    }

    protected void updateAssignee() {
        if (assignee != null) {
            assigneeIcon.setEnabled(true);
            // INVISIBLE keeps the icon's space while the avatar is shown instead.
            assigneeIcon.setVisibility(View.INVISIBLE);
            assigneeAvatar.setVisibility(View.VISIBLE);
            // Team members show the team avatar and team name; anyone else shows their picture and
            // the Assigned_to_ text filled with their display name.
            if (assignee instanceof Member && ((Member) assignee).isTeam()) {
                assigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                assigneeName.setText(((Member) assignee).getTeamName());
            } else {
                String imageUrl = (assignee != null) ? assignee.getPicture() : null;
                assigneeAvatar.setAvatarPicture(
                    imageUrl,
                    ContactInfo.getAvatarName(assignee));
                assigneeName.setText(AppConfig.getString(R.string.Assigned_to_, assignee.buildDisplayName()));
            }
        } else {
            assigneeIcon.setEnabled(false);
            assigneeIcon.setVisibility(View.VISIBLE);
            assigneeName.setText("");
            // Resource 0 clears the avatar before it is hidden.
            assigneeAvatar.setAvatarPictureResource(0);
            assigneeAvatar.setVisibility(View.GONE);
        }
    }
    private void showDueDatePicker() {

        Log.d(TAG, "onDueDateClicked");
        final FlowDatePickerDialog dpd = new FlowDatePickerDialog();
        // Pass current time as default
        final Calendar calendar = Calendar.getInstance();
        // An existing due date preselects its day and passes showCustomButton to the dialog;
        // otherwise the picker opens on today.
        if (dueDate > 0) {
            calendar.setTimeInMillis(dueDate);
            Bundle arguments = new Bundle();
            arguments.putBoolean("showCustomButton", true);
            dpd.setArguments(arguments);
        }

        dpd.setDismissListener(this);
        dpd.initialize(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                // Only the day changes; the time of day stays from the moment the picker opened or
                // from the previous due date.
                calendar.set(year, monthOfYear, dayOfMonth);
                dueDate = calendar.getTimeInMillis();
                updateDueDateText();
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // today is the minimum date
        final Calendar today = Calendar.getInstance();
        today.setTime(new Date());
        dpd.setMinDate(today);
        dpd.setAccentColor(BrandingManager.getInstance().getBrandingColor());
        // This tag must match the one onDialogDismissed checks to clear the due date.
        dpd.show(getActivity().getFragmentManager(), "FLOW_DUE_DATE_DLG");
    }


    @Override
    public void onDialogDismissed(String tag, View view) {
        // Clears only the value whose dialog tag matches and redraws that row; any other tag is
        // ignored.
        if ("FLOW_DUE_DATE_DLG".equals(tag)) {
            dueDate = 0;
            updateDueDateText();
        } else if ("REMIND_DATE_PICKER".equals(tag)) {
            remindTime = 0;
            updateRemindText();
        }
    }

    protected void updateDueDateText() {
        if (dueDate > 0) {
            dueDateIcon.setEnabled(true);
            dueDateText.setText(getString(R.string.due_x, KeyboardUtil.formatDate(dueDate)));

            // A due date of today or earlier is drawn in the danger colour, so picking today turns
            // the text to that colour at once.
            if (DateUtils.isToday(dueDate) || TimeFormatter.isPast(dueDate)) {
                dueDateText.setTextColor(getResources().getColor(R.color.mxColorDanger));
            } else{
                dueDateText.setTextColor(getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            dueDateIcon.setEnabled(false);
            dueDateText.setText("");
        }
    }

    public void updateRemindText() {
        // Shows date and time, while the due-date row shows only the date.
        if (remindTime == 0) {
            remindIcon.setEnabled(false);
            remindText.setText("");
        } else {
            remindIcon.setEnabled(true);
            remindText.setText(getString(R.string.remind_me_on, KeyboardUtil.formatDateTime(remindTime)));
        }
    }

    @Override
    public void onMembersLoaded(List<Member> members) {
        // Presenter callbacks that add binder members and user contacts as mention suggestions.
        MentionUtil.addMembers(mentionAdapter, members);
    }

    @Override
    public void onContactsLoaded(List<UserContact> contacts) {
        MentionUtil.addContacts(mentionAdapter, contacts);
    }

    @Override
    public void onCancel() {
        // Closes the host activity without creating anything.
        ViewUtils2.close(getActivity());
    }
}
