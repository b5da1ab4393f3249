package com.belrazo.mepsdk.calendar;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.mepsdk.R;

/**
 * A meet of the meet list: its topic and time, and what the user can do with it. The action
 * button carries an {@link ActionTag}: join a live meet, cancel one's own scheduled meet, or
 * select it; Decline shows for an invitation, Play for a recording.
 */
public class MeetViewHolder extends RecyclerView.ViewHolder {
    public static final int ACTION_SELECT = 0, ACTION_JOIN = 1, ACTION_WEB = 2, ACTION_CANCEL = 3;

    /** What the action button does, and to which meet. */
    public static class ActionTag {
        public final int action;
        public final UserBinder meet;

        public ActionTag(int action, UserBinder meet) {
            this.action = action;
            this.meet = meet;
        }
    }

    private final TextView topic, time, action, reject, play;

    public MeetViewHolder(View view, View.OnClickListener listener) {
        super(view);
        topic = (TextView) view.findViewById(R.id.tv_topic);
        time = (TextView) view.findViewById(R.id.tv_time);
        action = (TextView) view.findViewById(R.id.btn_action);
        reject = (TextView) view.findViewById(R.id.btn_reject);
        play = (TextView) view.findViewById(R.id.tv_play);
        for (View v : new View[]{view, action, reject, play}) {
            v.setOnClickListener(listener);
        }
    }

    public void bind(UserBinder meet) {
        itemView.setTag(meet);
        topic.setText(meet.getDisplayName());
        time.setText(DateUtils.formatDateRange(itemView.getContext(), BinderNameFormatter.getMeetStartTime(meet),
                Math.max(meet.getScheduledEndTime(), BinderNameFormatter.getMeetStartTime(meet)), DateUtils.FORMAT_SHOW_TIME));
        int kind;
        int label;
        if (BinderNameFormatter.canJoinMeet(meet, false)) {
            kind = ACTION_JOIN;
            label = R.string.Join;
        } else if (BinderNameFormatter.canDeleteMeet(meet) && !meet.isMeetEnded()) {
            kind = ACTION_CANCEL;
            label = R.string.Cancel;
        } else {
            kind = ACTION_SELECT;
            label = R.string.View;
        }
        action.setText(AppConfig.getString(label));
        action.setTag(new ActionTag(kind, meet));
        reject.setTag(meet);
        reject.setVisibility(BinderNameFormatter.needsResponse(meet) ? View.VISIBLE : View.GONE);
        play.setTag(new ActionTag(ACTION_SELECT, meet));
        play.setVisibility(meet.isMeetEnded() && meet.getMeetRecordResource() != null ? View.VISIBLE : View.GONE);
    }
}
