/*
 * Shows the signed-in user's out-of-office setting as an on/off switch, a start and end date, and
 * a list of messages to pick from, and sends save or clear requests to the presenter. Attaching
 * the presenter in onViewCreated starts a presence query, and its showStatus callback builds the
 * shared OooState and enables the switch. Turning the switch on fills in default dates and picks
 * the list selection from that state. The date pickers write into the same state and redraw the
 * labels through updateViews. Edit, add and close go to a host Listener, while delete first asks
 * for confirmation and then hands the item to the presenter.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseContentFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.util.TimeFormatter;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.datepicker.DatePickerDialog;

import java.util.Calendar;
import java.util.List;

public class EditOooFragment extends BaseContentFragment implements View.OnClickListener, OutOfOfficeContract.View {
    private static final String TAG = "EditOooFragment";
    /**
     * Both are created with the fragment instance, so the presenter's template listener is
     * registered here and stays registered until onDestroy calls release.
     */
    private final OrgMember currentUser = ProfileInteractorImpl.getInstance().getCurrentUser();
    private final OutOfOfficeContract.Presenter presenter = new OutOfOfficePresenter(currentUser);
    /**
     * Only the switch's checked value decides whether the date and message section shows; turning
     * it on also sets a default start date and selects a message, and both of those read state.
     */
    private final CompoundButton.OnCheckedChangeListener statusCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                activeItems.setVisibility(View.VISIBLE);
                updateViews();
                refreshList();
            } else {
                activeItems.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Edits go straight to the host, but deletes go through the confirmation dialog and do not
     * reach the presenter directly.
     */
    private final OooMessageAdapter.Listener adapterListener = new OooMessageAdapter.Listener() {
        @Override
        public void onEdit(OooMessageItem item) {
            if (listener != null) {
                listener.onEdit(item);
            }
        }

        @Override
        public void onDelete(OooMessageItem item) {
            showDeleteConfirm(item);
        }
    };
    private OooMessageAdapter adapter = new OooMessageAdapter(adapterListener);
    private TextView titleText;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private SwitchCompat statusSwitch;
    private View activeItems;
    private TextView startTimeText;
    private TextView endTimeText;
    /**
     * Null until the first showStatus call; start and end are epoch milliseconds where 0 means not
     * set.
     */
    private OooState state;
    private Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_edit_ooo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        leftButton = (ImageButton) view.findViewById(R.id.btn_left_custom);
        leftButton.setOnClickListener(this);
        titleText = (TextView) view.findViewById(R.id.tv_title_custom);
        titleText.setText(R.string.out_of_office);
        rightButton = (ImageButton) view.findViewById(R.id.btn_right_custom);
        rightButton.setOnClickListener(this);

        statusSwitch = (SwitchCompat) view.findViewById(R.id.edit_ooo_status_switch);
        // Kept disabled until showStatus has built state, because the switch listener dereferences
        // state.
        statusSwitch.setEnabled(false);
        statusSwitch.setOnCheckedChangeListener(statusCheckedListener);

        activeItems = view.findViewById(R.id.edit_ooo_active_items);

        startTimeText = (TextView) view.findViewById(R.id.edit_ooo_start_time_text);
        View startTimeGroup = view.findViewById(R.id.edit_ooo_start_time_group);
        startTimeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // Opens on the saved start, or on now if that start has passed or is unset (0).
                cal.setTimeInMillis(Math.max(state.start, System.currentTimeMillis()));
                showDatePicker(true, cal);
            }
        });
        endTimeText = (TextView) view.findViewById(R.id.edit_ooo_end_time_text);
        View endTimeGroup = view.findViewById(R.id.edit_ooo_end_time_group);
        endTimeGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // Opens on the latest of start, now and end; with start on the 10th and end 0, the
                // picker opens on the 10th.
                cal.setTimeInMillis(Math.max(Math.max(state.start, System.currentTimeMillis()), state.end));
                showDatePicker(false, cal);
            }
        });

        RecyclerView messageList = (RecyclerView) view.findViewById(R.id.edit_ooo_msg_list);
        messageList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        messageList.setAdapter(adapter);
        View addTemplateLayout = view.findViewById(R.id.edit_ooo_msg_add);
        addTemplateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdd();
                }
            }
        });

        // Must run after the views are bound, since attaching triggers the presence query whose
        // result calls showStatus on these views.
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's view reference so that callbacks arriving after this skip the UI.
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the template listener the presenter registered in its constructor.
        presenter.release();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left_custom) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == R.id.btn_right_custom) {
            // Saving needs state and a selected adapter item; with the switch off, the dates and
            // the selection are ignored and the setting is cleared.
            if (statusSwitch.isChecked()) {
                presenter.saveOutOfOffice(state.start, state.end, adapter.getSelectedItem());
            } else {
                presenter.clearOutOfOffice();
            }
        }
    }

    @Override
    public void showError(int errCode) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        // 3000: no network connection
        if (errCode == 3000) {
            builder.setTitle(R.string.Network_Error)
                    .setMessage(R.string.No_network_connection_Please_try_again)
                    .setPositiveButton(R.string.OK, this);
        } else {
            builder.setTitle(R.string.Error)
                    .setMessage(R.string.Something_went_wrong_Please_try_again)
                    .setPositiveButton(R.string.OK, this);
        }
        // The "error" tag is not handled in onClickPositive, so OK only dismisses the dialog.
        super.showDialog(builder.create(), "error");
    }

    @Override
    public void showStatus(OutOfOfficeStatus.Status status) {
        statusSwitch.setEnabled(true);
        if (status.isEnabled()) {
            // An active status from the server wins; otherwise the dates and message stored on the
            // member are used, which can hold a period scheduled for later.
            state = OooState.fromStatus(status);
        } else {
            state = OooState.fromOrgMember(currentUser);
        }
        // The switch is on when the status is enabled or the stored start has not passed yet. For
        // example, a disabled status with a start of yesterday resets the dates to 0 and leaves
        // the switch off, so a later toggle defaults the start to today.
        if (status.isEnabled() || state.start >= System.currentTimeMillis()) {
            statusSwitch.setChecked(true);
        } else {
            state.start = 0;
            state.end = 0;
            statusSwitch.setChecked(false);
        }
    }

    @Override
    public void close() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public void refreshList() {
        List<OooMessageItem> items = presenter.getItems();
        // falls back to the first item when no message matches
        int index = 0;
        // A non-negative stored index is used as the list position as it is; only when it is -1
        // are the items searched by text.
        if (state.index >= 0) {
            index = state.index;
        } else {
            // Title and content must both match when a title is stored. For example, content
            // "Away" with no title that equals the item at position 3 selects 3.
            if (!TextUtils.isEmpty(state.title) && !TextUtils.isEmpty(state.content)) {
                int position = 0;
                for (OooMessageItem item : items) {
                    if (state.title.equals(item.title) && state.content.equals(item.content)) {
                        index = position;
                        break;
                    }
                    position++;
                }
            } else if (!TextUtils.isEmpty(state.content)) {
                int position = 0;
                for (OooMessageItem item : items) {
                    if (state.content.equals(item.content)) {
                        index = position;
                        break;
                    }
                    position++;
                }
            }
        }
        // The list is fetched from the presenter again, so the items shown can differ from the
        // ones searched if the templates change in between.
        adapter.setItems(presenter.getItems(), index);
    }

    @Override
    public void onClickPositive(CommonDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Only the delete dialog acts here; the item is rebuilt from the bundle that
        // showDeleteConfirm stored under "entity".
        if ("delete_ooo_message".equals(dialog.getTag())) {
            Bundle args = dialog.getArguments();
            OooMessageItem item = OooMessageItem.fromBundle(args.getBundle("entity"));
            presenter.deleteMessage(item);
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    private void showDeleteConfirm(OooMessageItem message) {
        FragmentActivity activity = getActivity();
        if (activity == null || message == null) {
            return;
        }

        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        builder.setTitle(R.string.Delete_Message)
                .setMessage(R.string.You_wont_be_able_to_recover)
                .setPositiveButton(R.string.Delete, this, AppConfig.getColor(R.color.mxColorDanger))
                .setNegativeButton(R.string.Cancel, this);

        // The item travels inside the dialog's own arguments, so onClickPositive can recover it
        // without a field in the fragment.
        Bundle args = new Bundle();
        args.putBundle("entity", message.toBundle());
        builder.setArguments(args);
        super.showDialog(builder.create(), "delete_ooo_message");
    }

    private void updateViews() {
        // An unset start defaults to today at 00:00:01, the same time of day the start picker
        // writes.
        if (state.start == 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 1);
            cal.set(Calendar.MILLISECOND, 0);
            state.start = cal.getTimeInMillis();
        }

        // An end earlier than the start is cleared. For example, moving the start to the 10th
        // while the end is on the 5th resets the end to 0.
        if (state.end > 0 && state.end < state.start) {
            state.end = 0;
            endTimeText.setText(R.string.Not_set);
        }

        startTimeText.setText(TimeFormatter.formatDate(state.start));
        if (state.end > 0) {
            endTimeText.setText(TimeFormatter.formatDate(state.end));
        } else {
            endTimeText.setText(R.string.Not_set);
        }
    }

    private void showDatePicker(final boolean isStart, final Calendar calendar) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        Calendar minDate = Calendar.getInstance();
        // The end picker's minimum is the later of now and the chosen start, so an end can't be
        // picked before either; the start's minimum is only now.
        long todayStart = Math.max(System.currentTimeMillis(), state.start);
        if (isStart) {
            minDate.setTimeInMillis(System.currentTimeMillis());
        } else {
            minDate.setTimeInMillis(todayStart);
        }

        new DatePickerDialog.Builder(activity)
                .setMode(1)
                .setAccentColor(BrandingManager.getInstance().getPrimaryColor())
                .setPositiveButton(AppConfig.getString(R.string.OK).toUpperCase(), (View.OnClickListener) null)
                .setNegativeButton(AppConfig.getString(R.string.Cancel).toUpperCase(), (View.OnClickListener) null)
                .setMinDate(minDate)
                .setDate(calendar)
                .setTitle(AppConfig.getString(R.string.Select_Date))
                .setClearButton(isStart ? null : AppConfig.getString(R.string.Clear).toUpperCase(), null)
                .setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int day, boolean dateSet) {
                        // The clear button, which only the end picker has, reports dateSet false
                        // and clears the end date.
                        if (!dateSet) {
                            state.end = 0;
                        } else {
                            // The passed calendar keeps its old time of day until it is
                            // overwritten below. Starts are stored at 00:00:01 and ends at
                            // 23:59:59, so the period covers whole days.
                            calendar.set(year, month, day);
                            if (isStart) {
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 1);
                                calendar.set(Calendar.MILLISECOND, 0);
                                state.start = calendar.getTimeInMillis();
                            } else {
                                calendar.set(Calendar.HOUR_OF_DAY, 23);
                                calendar.set(Calendar.MINUTE, 59);
                                calendar.set(Calendar.SECOND, 59);
                                calendar.set(Calendar.MILLISECOND, 0);
                                state.end = calendar.getTimeInMillis();
                            }
                        }

                        // Redraws both labels and re-applies the rule that clears an end falling
                        // before the start.
                        EditOooFragment.this.updateViews();
                    }
                })
                .show();
    }

    interface Listener {
        void onClose();

        void onEdit(OooMessageItem message);

        void onAdd();
    }

    /**
     * Mutable holder shared by the switch, the pickers and refreshList; index -1 means "find the
     * message by its text".
     */
    private static final class OooState {
        long start = 0;
        long end = 0;
        int index = -1;
        String title;
        String content = "";

        static OooState fromStatus(OutOfOfficeStatus.Status status) {
            OooState state = new OooState();
            state.start = status.startTime;
            state.end = status.endTime;
            state.index = status.index;
            state.title = status.title;
            state.content = status.content;
            return state;
        }

        /**
         * Used when the status is not enabled, so the member's stored values can bring back a
         * period that has not started yet.
         */
        static OooState fromOrgMember(OrgMember member) {
            OooState state = new OooState();
            state.start = member.getOutOfOfficeStartTime();
            state.end = member.getOutOfOfficeEndTime();
            OutOfOfficeStatus.OutOfOfficeMessage message = member.getOutOfOfficeMessage();
            state.index = message.index;
            state.title = message.title;
            state.content = message.content;
            return state;
        }
    }
}
