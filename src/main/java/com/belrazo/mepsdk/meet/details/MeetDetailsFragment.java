/*
 * Shows one meeting's details as a flow screen, built from a MeetDetailsPresenter and a
 * MeetFlowViewHolder header that the base class requests through createPresenter and createView.
 * Header and context-menu events come back through the Listener methods. They are forwarded to the
 * presenter, to confirmation dialogs, or to the participants, schedule and binder-selection
 * screens. When no binder was set, the meet is unwrapped from the arguments in onCreate and then
 * loaded into the presenter and header in onViewCreated. Start and join return the meet to the
 * calling activity as a result and finish it.
 */
package com.belrazo.mepsdk.meet.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.RecordResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.binder.ui.flow.BaseFlowFragment;
import com.belrazo.binder.ui.flow.FlowPresenter;
import com.belrazo.binder.ui.flow.TransactionContract;
import com.belrazo.binder.ui.forward.select.SelectBinderFragment;
import com.belrazo.binder.ui.link.LinkHelper;
import com.belrazo.binder.ui.meet.MeetHelper;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.ScheduleMeetFragment;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class MeetDetailsFragment extends BaseFlowFragment implements MeetDetailsView, MeetFlowViewHolder.Listener {
    public static final String TAG = "MeetDetailsFragment";

    /**
     * Created only in newMeetHeader; every header update checks it for null.
     */
    private MeetFlowViewHolder detailsHeader;
    /**
     * Set in onCreate when binder is null after super.onCreate, and read in onViewCreated to load
     * the meet explicitly.
     */
    private boolean createdFromCalendar = false;
    /**
     * Set by onRecordMore and used by the next item context menu. The flag lets that one menu add
     * the recording entries, and the id is the recording that Share and Copy to act on.
     */
    private boolean contextMenuEnabled = false;
    private String selectedRecordingId = null;

    @Override
    protected FlowPresenter createPresenter() {
        return newMeetPresenter();
    }

    @Override
    protected TransactionContract createView() {
        return newMeetHeader();
    }

    /**
     * Arguments must be present, since getArguments is dereferenced. A meet under
     * arg_meet_from_calendar replaces meet, unwrapped from its UserBinderVO parcel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (binder == null) {
            createdFromCalendar = true;
        }

        if (getArguments().containsKey("arg_meet_from_calendar")) {
            meet = ((UserBinderVO) Parcels.unwrap(getArguments().getParcelable("arg_meet_from_calendar"))).toUserBinder();
        }
    }

    protected MeetDetailsPresenter newMeetPresenter() {
        return new MeetDetailsPresenter();
    }

    /**
     * Pull-to-refresh is turned off. For a calendar meet, the presenter loads it, the adapter is
     * emptied, and the header is bound directly.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (refreshLayout != null) {
            refreshLayout.setRefreshEnabled(false);
        }
        if (createdFromCalendar) {
            if (presenter != null) {
                ((MeetDetailsPresenter)presenter).loadMeet(meet);
            }

            if (adapter != null) {
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }

            if (detailsHeader != null) {
                detailsHeader.bindMeet(meet);
            }
        }
    }

    /**
     * Inflated without a parent; the fragment is passed as both callback arguments of the holder.
     */
    protected MeetFlowViewHolder newMeetHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_meet_details, null, false);
        detailsHeader = new MeetFlowViewHolder(getContext(), header, this, this);
        return detailsHeader;
    }

    /**
     * Opens the participants screen with a UserBinderVO copy of the meet under the key
     * UserBinderVO.
     */
    @Override
    public void onParticipantsClick() {

        Bundle args = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom((UserBinder)meet);
        args.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));

        ViewUtils2.showFragment(getActivity(), ActivityRouter.getContainerActivity(8), MeetParticipantsFragment.class.getName(), args, MeetParticipantsFragment.TAG);
    }

    /**
     * A meet that has started and not ended is not deleted; the user only sees the in-progress
     * message.
     */
    @Override
    public void onDeleteMeet() {
        if (((UserBinder)meet).isMeetStarted() && !((UserBinder)meet).isMeetEnded()) {
            showMeetInProgress();
        } else {
            deleteMeet();
        }
    }

    /**
     * A recurring meet that has not ended gets the recurring confirmation; any other case, a null
     * meet included, gets the plain one.
     */
    public void deleteMeet() {
        if (meet != null && ((UserBinder)meet).isRecurringMeet() && !((UserBinder)meet).isMeetEnded()) {
            showDeleteRecurringConfirm();
        } else {
            showDeleteConfirm();
        }
    }

    private void showDeleteConfirm() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(getActivity());
        builder.setMessage(AppConfig.getString(R.string.Do_you_want_to_delete_this_scheduled_meeting_));
        builder.setPositiveButton(R.string.Delete, this);
        builder.setNegativeButton(R.string.Cancel, this);
        CommonDialogFragment dlg = builder.build();
        // This tag is what onClickPositive matches, so the two strings must stay in step; the same
        // holds for the recurring dialog.
        super.showDialog(dlg, "delete_confirm_dlg");
    }

    private void showDeleteRecurringConfirm() {
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(getActivity());
        builder.setMessage(AppConfig.getString(R.string.Msg_delete_recurring_meet));
        builder.setPositiveButton(R.string.Confirm, this);
        builder.setNegativeButton(R.string.Cancel, this);
        CommonDialogFragment dlg = builder.build();
        super.showDialog(dlg, "delete_recurring_meet_confirm_dlg");
    }

    /**
     * Both confirmations lead to the same presenter delete. The base handler runs for every
     * dialog, matched or not.
     */
    @Override
    public void onClickPositive(CommonDialogFragment dialog) {
        String tag = dialog.getTag();
        if ("delete_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                ((MeetDetailsPresenter)presenter).deleteMeet();
            }
        } else if ("delete_recurring_meet_confirm_dlg".equals(tag)) {
            if (presenter != null) {
                ((MeetDetailsPresenter)presenter).deleteMeet();
            }
        }
        super.onClickPositive(dialog);
    }

    public void showMeetInProgress() {
        ViewUtils2.showMessage(getActivity(), getString(R.string.Meet_In_Progress));
    }

    @Override
    public void onEditMeet() {
        openMeetEditor();
    }

    @Override
    public void onRecordPlay(View view, String recordingId) {
       playRecording(recordingId);
    }

    /**
     * Looks the id up in the presenter's current recordings; a missing recording or uri is only
     * logged. recordingId must be non-null, as equals is called on it.
     */
    private void playRecording(String recordingId) {
        RecordResource recording = null;
        List<RecordResource> records = ((MeetDetailsPresenter)presenter).getRecordings();
        for (RecordResource record : records) {
            if (recordingId.equals(record.getId())) {
                recording = record;
                break;
            }
        }
        if (recording != null) {
            String uri = recording.getUri();
            if (uri != null) {
                ViewUtils2.openMedia(getActivity(), uri);
            } else {
                Log.e(TAG, "PLAY_MEET_RECORDING, uri is null");
            }
        } else {
            Log.e(TAG, "PLAY_MEET_RECORDING, recording is null");
        }
    }

    /**
     * Shows nothing itself; it arms the next onCreateItemContextMenu call.
     */
    @Override
    public void onRecordMore(View view, String recordingId) {
        this.contextMenuEnabled = true;
        this.selectedRecordingId = recordingId;
    }

    /**
     * The link travels in the clicked view's tag; openUrl ignores a null or empty one.
     */
    @Override
    public void onShareLink(View view) {
        String link = (String)view.getTag();
        openUrl(link);
    }

    /**
     * Rebinds adapter item 0; the adapter must exist by this point.
     */
    @Override
    public void refreshFirstItem() {
        adapter.notifyItemChanged(0);
    }

    /**
     * Passes the presenter's recordings and the show flag on to the header.
     */
    @Override
    public void updateRecordings(boolean show) {
        if (detailsHeader != null) {
            detailsHeader.setRecords(((MeetDetailsPresenter) presenter).getRecordings(), show);
        }
    }

    @Override
    public void updateHost(Member host) {
        if (detailsHeader != null) {
            detailsHeader.setCreatorName(host);
        }
    }

    @Override
    public void updateAttendees(List list) {
        if (detailsHeader != null) {
            detailsHeader.setParticipants(list);
        }
    }

    @Override
    protected void hideHeader(View view) {
        super.hideHeader(view);
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the schedule form, the meet is shown as it was saved.
        refreshFirstItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAcceptMeet() {
       if (presenter != null) {
           ((MeetDetailsPresenter)presenter).acceptMeet((UserBinder)meet);
       }
    }

    /**
     * The decline goes to the meet owner, by email when one is set and otherwise by user id. With
     * no owner, the invitees stay empty and are still sent.
     */
    @Override
    public void onDeclineMeet() {
        InviteesVO invitees = new InviteesVO();
        Member creator = ((UserBinder)meet).getBoardInfo().getOwner();
        if (creator != null) {
            if (!TextUtils.isEmpty(creator.getEmail())) {
                List<String> contacts = new ArrayList<>();
                contacts.add(creator.getEmail());
                invitees.setEmails(contacts);
            } else {
                List<String> users = new ArrayList<>();
                users.add(creator.getUserId());
                invitees.setUserIds(users);
            }
        }
        if (presenter != null) {
            ((MeetDetailsPresenter)presenter).declineMeet((UserBinder)meet, invitees);
        }
    }

    /**
     * Refused while any meet is active. On success, prepareJoin runs before the result is set and
     * the activity finishes.
     */
    @Override
    public void onStartMeet() {
        if (MeetHelper.isInMeet()) {
            showUnableDialog(false);
            return;
        }

        Intent result = new Intent();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(meet);

        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(userBinderVO));

        // The caller reads this exact key, spelling included: true starts or joins, false selects.
        result.putExtra("join_meer_flag", true);
        result.putExtras(bundle);
        if (presenter != null) {
            ((MeetDetailsPresenter)presenter).prepareJoin();
        }

        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /**
     * Only a different meet blocks joining: while in the meet with key k1, joining k1 goes ahead
     * and joining k2 shows the unable-to-join dialog.
     */
    @Override
    public void onJoinMeet() {
        if (MeetHelper.isInMeet() && !MeetHelper.isSameMeet(((UserBinder)meet).getMeetSessionKey())) {
            showUnableDialog(true);
            return;
        }

        Intent result = new Intent();
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(meet);

        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_meet_from_calendar", Parcels.wrap(userBinderVO));

        result.putExtra("join_meer_flag", true);
        result.putExtras(bundle);
        if (presenter != null) {
            ((MeetDetailsPresenter)presenter).prepareJoin();
        }

        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
    }

    /**
     * Adds the recording items once per onRecordMore; the flag is cleared at once, so later menus
     * get none. Group 11 marks the items for onContextItemSelected.
     */
    @Override
    protected void onCreateItemContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuEnabled) {
            contextMenuEnabled = false;
            int groupId = 11;
            menu.add(groupId, 1, 0, R.string.Share);
            menu.add(groupId, 2, 0, R.string.Copy_to);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Check the menu item is for meet recording
        if (item.getGroupId() == 11) {
            Bundle args;
            switch (item.getItemId()) {
                case 1:
                    // Share
                    if (presenter != null) {
                        ((MeetDetailsPresenter) presenter).shareRecord(selectedRecordingId);
                    }
                    break;

                case 2:
                    // Copy to
                    args = new Bundle();
                    args.putInt("action_id", 107);
                    args.putBoolean("only_show_folders", true);
                    args.putBoolean("show_current_binder", false);
                    args.putString("action_type", "action_copy");
                    // The UserBinderVO is taken from this fragment's own arguments, and the
                    // selected recording id goes along as record_id.
                    args.putParcelable("UserBinderVO", super.getArguments().getParcelable("UserBinderVO"));
                    args.putString("record_id", selectedRecordingId);
                    ViewUtils2.showFragment(getActivity(), ActivityRouter.getContainerActivity(8), SelectBinderFragment.class.getName(), args, "select_binder_fragment");
                    break;
            }
        }
        // Items outside group 11 fall straight to the base class, which is called for every item
        // anyway.
        return super.onContextItemSelected(item);
    }

    /**
     * Hides any progress indicator before sharing the link as text.
     */
    @Override
    public void showShareLink(String link) {
        ProgressHelper.hide();
        ViewUtils2.shareText(AppConfig.getContext(), null, link);
    }

    @Override
    public void onShareLinkFailed() {
        ProgressHelper.hide();
        ViewUtils2.showToast(AppConfig.getContext(), R.string.Public_share_link_is_not_ready_yet_please_try_later);
    }

    /**
     * Shows no progress once the fragment is detached.
     */
    @Override
    public void showCopying() {
        if (!super.isDetached()) {
            ProgressHelper.show(getActivity(), AppConfig.getString(R.string.Copying));
        }
    }

    @Override
    public void onCopySuccess() {
        ViewUtils2.showToast(AppConfig.getContext(), R.string.Copied_Successfully);
    }

    /**
     * errorCode 110 gets its own message; any other code gets the generic forward failure.
     */
    @Override
    public void onForwardFailed(int errorCode, String errorMsg) {
        if (errorCode == 110) {
            ViewUtils2.showToast(AppConfig.getContext(), R.string.You_have_reached_the_limit_on_the_number_of_pages_allowed_in_a_binder);
        } else {
            ViewUtils2.showToast(AppConfig.getContext(), R.string.Failed_to_forward);
        }
    }

    /**
     * The base class sets up the comment bar only when the meet comment toggle is on; otherwise
     * the bar is hidden if it exists.
     */
    @Override
    protected void updateCommentBar() {
        if (FeatureToggles.getInstance().isEnabled(R.bool.enable_comment_on_meet)) {
            super.updateCommentBar();
        }else{
            if(commentBar!=null){
                commentBar.setVisibility(View.GONE);
            }
        }
    }

    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            LinkHelper.openUrl(url);
        }
    }

    /**
     * True whenever the arguments carry a calendar meet; otherwise the base class decides.
     */
    @Override
    protected boolean isFromCalendar() {
        boolean isFrom = false;

        if (getArguments().containsKey("arg_meet_from_calendar")) {
            isFrom = true;
        } else {
            isFrom = super.isFromCalendar();
        }

        return isFrom;
    }

    /**
     * The topic and scheduled start time are passed as separate keys as well as inside the parcel.
     */
    private void openMeetEditor() {
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(meet);

        Bundle bundle = new Bundle();
        bundle.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
        bundle.putInt("schedule_type", 2);
        bundle.putString("input_topic", meet.getMeetTopic());
        bundle.putLong("schedule_time", meet.getScheduledStartTime());
        // Editing opens the schedule form with the meet.
        ViewUtils2.showFragment(getActivity(), MXStackActivity.class, ScheduleMeetFragment.class.getName(), bundle, ScheduleMeetFragment.TAG);
    }

    /**
     * Falls back from the binder name to the meet's board id, and then to an empty string.
     */
    @Override
    protected String getTitleText() {
        if (binder != null) {
            return binder.getName();
        }
        if (meet != null) {
            return ((UserBinder)meet).getBoardId();
        }
        return "";
    }

    /**
     * isJoining picks the join wording over the start wording.
     */
    private void showUnableDialog(boolean isJoining) {
        MXAlertDialog.show(AppConfig.getContext(), AppConfig.getString(isJoining ? R.string.Msg_Unable_Join_Meet : R.string.Msg_Unable_Start_Meet), null);
    }

    @Override
    protected void setupTitle() {
        if (toolbar != null) {
            toolbar.setTitle(R.string.Meeting_Details);
        }
    }
}
