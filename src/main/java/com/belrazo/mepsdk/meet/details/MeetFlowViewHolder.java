/*
 * Binds one meeting (a UserBinder) into a detail card: the title, a day and month badge, the
 * agenda, the time range and repeat rule, the join link and a set of action buttons. It then
 * forwards taps on the card to a Listener. onBind passes the inherited item to bindMeet, which
 * runs each setter in turn. setEnabled re-runs only the button logic, so changing the inherited
 * enabled flag updates the buttons without a full rebind. Records, participants and the creator
 * name are not set by bindMeet; callers push them in through setRecords, setParticipants and
 * setCreatorName. updateActionButtons stores an integer tag on each action button, and onClick
 * reads that tag back to pick the listener method, so the two must agree on tag values.
 */
package com.belrazo.mepsdk.meet.details;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BoardInfo;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.RecordResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.app.MeetingModule;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.flow.TransactionContract;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.DurationFormatter;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.TimeFormatter;
import com.belrazo.binder.ui.vo.MeetRepeatInfo;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MeetUtils;
import com.belrazo.util.Log;

import java.net.URLDecoder;
import java.util.Calendar;
import java.util.List;

public class MeetFlowViewHolder extends TransactionContract<UserBinder>
        implements View.OnClickListener {
    private static final String TAG = "MeetFlowViewHolder";
    /**
     * Avatar edge length in dp. addAvatarView converts it to pixels with the screen density and
     * also uses it to space the overlapping avatars.
     */
    public final int avatarSize = 25;
    private Listener listener;
    private TextView titleView;
    private View repeatLayout;
    private TextView repeatView;
    private TextView dateView;
    private TextView timeView;
    private ExpandableTextView descriptionView;
    private RelativeLayout agendaInfoLayout;
    private TextView creatorNameView;
    private RelativeLayout recordLayout;
    private TextView urlLinkView;
    private View urlLinkLayout;
    private ImageView shareLinkView;
    private Button editButton;
    private Button joinButton;
    private LinearLayout recordsContainer;
    private LinearLayout attachmentContainer;
    private RelativeLayout participantsLayout;
    private TextView participantsInfoView;
    private RelativeLayout avatarLayout;
    private TextView avatarCountView;
    /**
     * Number of avatars added since the last reset. It serves both as the insertion index and as
     * the step count for each avatar's right margin. updateParticipantAvatars resets it to 0
     * before re-adding avatars.
     */
    private int avatarCount = 0;
    private View participantsBackground;
    private TextView monthView;
    private TextView dayView;
    private LinearLayout dateLayout;
    private Button deleteButton;

    /**
     * Looks up every view once. The edit, join and delete buttons send their clicks to this
     * holder's onClick. The listener may be null, and each callback checks for that before calling
     * it.
     */
    public MeetFlowViewHolder(final Context context, View rootView, Callback callback, Listener listener) {
        super(context, rootView, callback);
        titleView = (TextView) rootView.findViewById(R.id.tv_meet_title);
        creatorNameView = (TextView) rootView.findViewById(R.id.tv_actor_name);
        agendaInfoLayout = (RelativeLayout) rootView.findViewById(R.id.layout_agenda_info);
        descriptionView = (ExpandableTextView) rootView.findViewById(R.id.tv_meet_des);
        agendaInfoLayout.setLongClickable(false);
        dateView = (TextView) rootView.findViewById(R.id.tv_meet_date);
        timeView = (TextView) rootView.findViewById(R.id.tv_meet_time);
        repeatLayout = rootView.findViewById(R.id.layout_repeat);
        repeatView = (TextView) rootView.findViewById(R.id.tv_meet_repeat);
        urlLinkView = (TextView) rootView.findViewById(R.id.tv_url_link);
        shareLinkView = (ImageView) rootView.findViewById(R.id.iv_share_link);
        urlLinkLayout = rootView.findViewById(R.id.layout_url_link);
        recordLayout = (RelativeLayout) rootView.findViewById(R.id.layout_record);
        recordsContainer = (LinearLayout) rootView.findViewById(R.id.ll_records);
        editButton = (Button) rootView.findViewById(R.id.btn_action_1);
        editButton.setOnClickListener(this);
        joinButton = (Button) rootView.findViewById(R.id.btn_action_2);
        joinButton.setOnClickListener(this);
        deleteButton = rootView.findViewById(R.id.btn_delete_meet);
        deleteButton.setOnClickListener(this);
        attachmentContainer = (LinearLayout) rootView.findViewById(R.id.layout_attachment_container);
        participantsBackground = rootView.findViewById(R.id.view_participants_item_bg);
        participantsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_item_flow_participants);
        participantsInfoView = (TextView) rootView.findViewById(R.id.tv_info);
        avatarLayout = (RelativeLayout) rootView.findViewById(R.id.layout_flow_avatar);
        avatarCountView = (TextView) rootView.findViewById(R.id.tv_flow_avatar_count);
        warningLayout = (ConstraintLayout) rootView.findViewById(R.id.meet_flow_warning);
        this.listener = listener;
        monthView = rootView.findViewById(R.id.tv_month);
        dayView = rootView.findViewById(R.id.tv_date);
        dateLayout = rootView.findViewById(R.id.layout_date);
    }

    @Override
    public void onAction(View view, int type) {
    }

    @Override
    public void setEnabled(boolean meetMode) {
        super.setEnabled(meetMode);
        refreshActions();
    }

    private void refreshActions() {
        updateActionButtons(item);
    }

    @Override
    public void onBind(int position) {
        super.onBind(position);
        bindMeet(item);
    }

    /**
     * A null meet returns at once, so the views keep whatever the previous bind wrote. Each step
     * writes only its own views.
     */
    public void bindMeet(UserBinder meet) {
        if (meet == null)
            return;
        setMeetName(meet);
        setCreatedTime(meet);
        showWarning(meet);
        setMeetAgenda(meet);
        setMeetTimes(meet);
        setMeetLink(meet);
        updateActionButtons(meet);
    }

    private ConstraintLayout warningLayout;

    /**
     * When MeetUtils.canStartMeet is true, the warning banner is shown. The corner array is four
     * (x, y) pairs for top-left, top-right, bottom-right and bottom-left, so {c,c,c,c,0,0,0,0}
     * rounds only the two top corners and leaves the bottom edge square. Otherwise the banner is
     * hidden and all four corners are rounded. The casts assume the background is a
     * GradientDrawable.
     */
    private void showWarning(UserBinder meet) {
        if (warningLayout != null) {
            if (MeetUtils.canStartMeet(meet)) {
                warningLayout.setVisibility(View.VISIBLE);
                float corner = context.getResources().getDimension(R.dimen.meet_flow_participants_radius);
                if (participantsBackground != null && participantsBackground.getBackground() != null)
                {
                    ((GradientDrawable) participantsBackground.getBackground()).setCornerRadii(new float[] {corner, corner, corner, corner, 0, 0, 0, 0});
                }
            }
            else {
                warningLayout.setVisibility(View.GONE);
                float corner = context.getResources().getDimension(R.dimen.meet_flow_participants_radius);
                if (participantsBackground != null && participantsBackground.getBackground() != null)
                {
                    ((GradientDrawable) participantsBackground.getBackground()).setCornerRadius(corner);
                }
            }
        }
    }

    private void setMeetName(UserBinder meet) {
        Log.i(TAG, "setMeetName");
        if (titleView != null) {
            titleView.setText(meet.getDisplayName());
        }
    }

    /**
     * The badge uses the creation time, not the start time. With the default locale, %td gives a
     * two-digit day of the month (the 5th becomes "05") and %tb gives the abbreviated month name.
     * The badge background is tinted with the branding color filter.
     */
    private void setCreatedTime(UserBinder meet) {
        Log.i(TAG, "setCreatedTime");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(meet.getCreatedTime());
        dayView.setText(String.format("%td", calendar));
        monthView.setText(String.format("%tb", calendar));
        dateLayout.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
    }

    /**
     * A null creator clears the label. Otherwise the contact's display name is placed into the
     * by_whom string.
     */
    public void setCreatorName(Member creator) {
        Log.i(TAG, "setCreatorName");
        if (creator == null) {
            if (creatorNameView != null) {
                creatorNameView.setText("");
            }
        } else {
            if (creatorNameView != null) {
                String name = ContactNameFormatter.getDisplayName(creator);
                creatorNameView.setText(AppConfig.getString(R.string.by_whom, name));
            }
        }
    }

    /**
     * A null or empty agenda hides the whole agenda area and sets the text to "", so text from an
     * earlier bind does not remain. The layout is only touched when the description view exists.
     */
    private void setMeetAgenda(UserBinder meet) {
        Log.i(TAG, "setMeetAgenda");
        String msg = meet.getMeetAgenda();
        if (descriptionView != null) {
            descriptionView.setText(TextUtils.isEmpty(msg) ? "" : msg);
            agendaInfoLayout.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Start is the earliest start time and end is the latest end time as given by
     * BinderNameFormatter. The date line shows only the start date. The time line puts the start
     * and end clock times, in 12-hour form, into the x_dash_x string.
     */
    private void setMeetTimes(UserBinder meet) {
        Log.i(TAG, "setMeetTimes");
        long minStartTime = BinderNameFormatter.getMinStartTime(meet);
        long maxEndTime = BinderNameFormatter.getMaxEndTime(meet);
        long duration = (maxEndTime / 1000 - minStartTime / 1000) * 1000;
        DurationFormatter.format(context, duration);
        if (dateView != null) {
            String date = TimeFormatter.formatDate(minStartTime);
            dateView.setText(date);
        }
        if (timeView != null) {
            String starTimeStr = DateUtils.formatDateTime(context, minStartTime, DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_12HOUR);
            String endTimeStr = DateUtils.formatDateTime(context, maxEndTime, DateUtils.FORMAT_SHOW_TIME
                    | DateUtils.FORMAT_12HOUR);
            timeView.setText(AppConfig.getString(R.string.x_dash_x, starTimeStr, endTimeStr));
        }

        MeetingModule module = AppConfig.getInstance().getMeetingModule();
        if (module != null) {
            // The repeat rule is looked up by session key. If there is no meeting module, no rule
            // or no repeat view, repeatLayout keeps the visibility set by an earlier bind.
            MeetRepeatInfo meetingInfoEx = module.getRepeatInfoProvider().getRepeatInfo(meet.getMeetSessionKey());
            if (meetingInfoEx != null) {
                if (repeatView != null) {
                    if (meetingInfoEx.getRepeatType() != MeetRepeatInfo.REPEAT_NONE) {
                        String message = BinderNameFormatter.getRepeatDescription(meetingInfoEx);
                        // When the rule has an end, the end date is formatted with abbreviated
                        // weekday and month names plus the year. When it never ends, the Never
                        // string is used instead. The end text goes on a new line after the repeat
                        // description.
                        String endDate = meetingInfoEx.getEndType() != MeetRepeatInfo.END_NEVER ? DateUtils.formatDateTime(context, meetingInfoEx.getEndDate().getTime(),
                                (DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH)) : context.getString(R.string.Never);
                        message += " \n" + context.getString(R.string.Flow_Msg_End_Repeat, endDate);
                        repeatView.setText(message);
                        repeatLayout.setVisibility(View.VISIBLE);
                    } else {
                        repeatLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * The link row's visibility comes from a global meet-link flag, not from this meeting. A
     * meeting counts as the personal room when its session key equals the session key of the
     * profile's personal room. In that case the profile's personal room URL is used instead of the
     * meeting URL.
     */
    private void setMeetLink(UserBinder meet) {
        Log.i(TAG, "setMeetLink");
        urlLinkLayout.setVisibility(BelrazoCore.getInstance().getBinderStateManager().isMeetLinkEnabled() ? View.VISIBLE : View.GONE);
        boolean personalRoom = false;
        UserBinder prBinder = ProfileInteractorImpl.getInstance().getPersonalRoom();
        if (prBinder != null
                && StringUtils.isEqual(prBinder.getMeetSessionKey(), meet.getMeetSessionKey())) {
            personalRoom = true;
        }
        if (urlLinkView != null) {
            if (personalRoom) {
                // The personal-room URL is URL-decoded only for display; for example, %20 becomes
                // a space. If decoding throws, the exception is caught and the link text keeps its
                // old value.
                try {
                    String link = ProfileInteractorImpl.getInstance().getPersonalRoomUrl();
                    String decodeUrlString = URLDecoder.decode(link, "UTf-8");
                    urlLinkView.setText(decodeUrlString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                urlLinkView.setText(meet.getMeetUrl());
            }
        }
        if (shareLinkView != null) {
            if (personalRoom) {
                // The share icon's tag holds the URL without decoding. onShareLink receives the
                // view itself, so the listener can read the URL from this tag.
                shareLinkView.setTag(ProfileInteractorImpl.getInstance().getPersonalRoomUrl());
            } else {
                shareLinkView.setTag(meet.getMeetUrl());
            }
            shareLinkView.setOnClickListener(this);
        }
    }

    /**
     * records must be non-null because isEmpty is called on it. A non-empty list rebuilds one row
     * per record. An empty list with recorded true shows a single placeholder row without play or
     * more icons. Otherwise the section is hidden.
     */
    public void setRecords(final List<RecordResource> records, boolean recorded) {
        if (recordLayout == null)
            return;
        if (!records.isEmpty()) {
            recordsContainer.removeAllViews();
            recordLayout.setVisibility(View.VISIBLE);
            for (final RecordResource record : records) {
                View view = LayoutInflater.from(context).inflate(R.layout.layout_meet_record_item, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_record_info);
                ImageView playView = (ImageView) view.findViewById(R.id.iv_play);
                playView.getBackground().setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
                ImageView moreView = (ImageView) view.findViewById(R.id.iv_record_more);
                // The more icon is hidden on every record row.
                moreView.setVisibility(View.GONE);
                textView.setText(record.getName());
                textView.setTextColor(BrandingManager.getInstance().getPrimaryTextColor());
                // Each click listener captures its own final record, so each row reports its own
                // record id.
                playView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null)
                            listener.onRecordPlay(view, record.getId());
                    }
                });
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onRecordMore(v, record.getId());
                        // After the listener is told, the card's own long-click handling is also
                        // triggered.
                        itemView.performLongClick();
                    }
                });
                recordsContainer.addView(view);
            }
        } else if (recorded) {
            recordsContainer.removeAllViews();
            View view = LayoutInflater.from(context).inflate(R.layout.layout_meet_record_item, null);
            ImageView playView = (ImageView) view.findViewById(R.id.iv_play);
            ImageView moreView = (ImageView) view.findViewById(R.id.iv_record_more);
            playView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
            recordsContainer.addView(view);
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            recordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Needs all three buttons and a binder, and assumes getBoardInfo is non-null. Buttons appear
     * only when the holder is enabled and at least one organizer from getOrganizers(true) reports
     * isOwner.
     */
    private void updateActionButtons(UserBinder binderVO) {
        if (editButton == null || joinButton == null)
            return;
        if (deleteButton == null)
            return;
        if (binderVO == null)
            return;
        BoardInfo boardInfo = binderVO.getBoardInfo();
        List<Member> organizer = boardInfo.getOrganizers(true);
        boolean hasOwner = false;
        if (organizer != null && !organizer.isEmpty()) {
            for (Member o : organizer) {
                if (o.isOwner()) {
                    hasOwner = true;
                    break;
                }
            }
        }
        if (enabled && hasOwner) {
            // button tags: 1 start, 2 join, 3 accept, 4 decline, 5 edit
            boolean showJoin = false;
            boolean showAccept = false;
            boolean showEdit = false;
            // The checks run in priority order: join, then start, then a pending response. For
            // example, a meeting that can be neither joined nor started but awaits a response
            // shows Accept (tag 3) on the join button and Decline (tag 4) on the edit button. The
            // edit step below is then skipped.
            if (BinderNameFormatter.canJoinMeet(binderVO, false)) {
                showJoin = true;
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(R.string.Join_Meet);
                joinButton.setTag(2);
            } else if (BinderNameFormatter.isStartable(binderVO)) {
                showJoin = true;
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(R.string.Start_Meet);
                joinButton.setTag(1);
            } else if (BinderNameFormatter.needsResponse(binderVO)) {
                showJoin = true;
                showAccept = true;
                joinButton.setVisibility(View.VISIBLE);
                joinButton.setText(R.string.Accept);
                joinButton.setTag(3);
                editButton.setVisibility(View.VISIBLE);
                editButton.setText(R.string.Decline);
                editButton.setTag(4);
            } else {
                joinButton.setVisibility(View.GONE);
            }
            // Outside the accept case, an editable meeting shows Edit (tag 5). If the binder's
            // owner can't edit but the join button is showing, the edit button keeps its current
            // text, tag and visibility and is only disabled. In all other cases it is hidden.
            if (!showAccept) {
                editButton.setEnabled(true);
                if (BinderNameFormatter.canEditMeet(binderVO)) {
                    editButton.setVisibility(View.VISIBLE);
                    editButton.setText(R.string.Edit_meet);
                    editButton.setTag(5);
                    showEdit = true;
                } else if (binderVO.isOwner() && showJoin) {
                    editButton.setEnabled(false);
                } else {
                    editButton.setVisibility(View.GONE);

                }
            }
            // Delete is offered only when Edit is not shown, so Delete never appears alongside
            // Edit.
            deleteButton.setVisibility(!showEdit && BinderNameFormatter.canDeleteMeet(binderVO) ? View.VISIBLE : View.GONE);
        } else {
            editButton.setVisibility(View.GONE);
            joinButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty list changes nothing, so earlier avatars and the earlier click handler stay.
     * A tap on the participants row goes to onParticipantsClick.
     */
    protected void setParticipants(final List<Member> participants) {
        if (participants == null || participants.isEmpty())
            return;
        if (participantsLayout != null) {
            participantsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener)
                        listener.onParticipantsClick();
                }
            });
        }
        updateParticipantAvatars(participants);
    }

    private void updateParticipantAvatars(final List<Member> participants) {
        if (participants == null || participants.isEmpty())
            return;
        // Posting queues the work on the view's message queue. The captured list is read when the
        // runnable runs, not when it is posted.
        avatarLayout.post(new Runnable() {
            @Override
            public void run() {
                if (participantsInfoView != null) {
                    participantsInfoView.setText(AppConfig.getQuantityString(com.belrazo.common.framework.R.plurals.meet_participants, participants.size(), participants
                            .size()));
                }
                avatarCount = 0;
                avatarLayout.removeAllViews();
                // With 5 participants, 3 avatars show and the label reads "+2". With 3 or fewer,
                // the label is empty.
                avatarCountView.setText("");
                int maxAvatarCount = 3;
                int dataCount = participants.size();
                int displayCount = dataCount;
                if (displayCount > maxAvatarCount) {
                    avatarCountView.setText(AppConfig.getString(R.string.plus_x, displayCount - maxAvatarCount));
                    displayCount = maxAvatarCount;
                }
                if (participants == null || participants.isEmpty())
                    return;
                // Avatars are added in list order, starting with the first participant.
                for (int i = 0; i < displayCount; i++) {
                    if (i < participants.size()) {
                        addAvatarView(createAvatarView(participants.get(i)));
                    }
                }
            }
        });
    }

    /**
     * member must be non-null, because isTeam is called on it. Teams and groups get the fixed team
     * drawable. Everyone else gets their avatar URL, with their initials as the fallback. Presence
     * is hidden on every avatar.
     */
    private View createAvatarView(Member member) {
        MXAvatarImageView avatarView = new MXAvatarImageView(context);

        String imageUrl = null;
        if (member != null) {
            imageUrl = member.getAvatarUrl();
        }
        avatarView.setBorderWidth(2);
        if (!member.isTeam() && !member.isGroup()) {
            avatarView.setAvatarPicture(imageUrl, ContactNameFormatter.getInitials(member));
        } else {
            avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        }
        avatarView.showPresence(false);
        return avatarView;
    }

    /**
     * Every avatar is aligned to the right edge of its parent, and its right margin grows by 0.8
     * of an avatar width per avatar already added. At density 2 the avatar is 50 px and the
     * margins are 0, 40 and 80 px, so neighbouring avatars overlap by 10 px. Later children sit
     * further left and are drawn over earlier ones.
     */
    private void addAvatarView(View avatar) {
        Context context = avatarLayout.getContext();
        final float density = context.getResources().getDisplayMetrics().density;
        int avatarSizeInPix = (int) (avatarSize * density);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = avatarSizeInPix;
        params.height = avatarSizeInPix;
        int margin = (int) (avatarCount * avatarSize * density * 0.8);
        params.rightMargin = margin;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        avatar.setLayoutParams(params);
        avatarLayout.addView(avatar, avatarCount++);
    }

    /**
     * The two action buttons cast their tag to Integer, so updateActionButtons must have tagged
     * them first. A tag with no matching branch does nothing. Ids not handled here go to the
     * superclass.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.btn_action_2) {
            int buttonTag = (Integer) v.getTag();
            if (buttonTag == 2) {
                if (listener != null) {
                    listener.onJoinMeet();
                }
            } else if (buttonTag == 1) {
                if (listener != null)
                    listener.onStartMeet();
            } else if (buttonTag == 3) {
                if (listener != null)
                    listener.onAcceptMeet();
            }
        } else if (id == R.id.btn_action_1) {
            int buttonTag = (Integer) v.getTag();
            if (buttonTag == 5) {
                if (listener != null)
                    listener.onEditMeet();
            } else if (buttonTag == 4) {
                if (listener != null)
                    listener.onDeclineMeet();
            }
        }else if (id == R.id.btn_delete_meet) {
            if (listener != null)
                listener.onDeleteMeet();
        } else if (id == R.id.iv_share_link) {
            if (listener != null) {
                listener.onShareLink(v);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * Receives every user action from the card. The holder performs none of these actions itself;
     * it only forwards them.
     */
    public interface Listener {
        void onJoinMeet();

        void onStartMeet();

        void onAcceptMeet();

        void onDeclineMeet();

        void onEditMeet();

        void onShareLink(View view);

        void onParticipantsClick();

        void onRecordPlay(View view, String recordId);

        void onRecordMore(View view, String recordId);

        void onDeleteMeet();
    }
}
