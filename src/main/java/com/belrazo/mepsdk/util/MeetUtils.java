/*
 * Meet helpers: an expiry check, opening meet details from the calendar, an alert when a meet
 * cannot be started or joined, and a check on whether the current user may start a meet.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.meet.details.MeetDetailsFragment;

import org.parceler.Parcels;

public class MeetUtils {
    /**
     * 30 * 60 * 1000 = 1,800,000 milliseconds.
     */
    public static long MEET_EXPIRY_MS = 30 * 60 * 1000; // 30 minutes

    /**
     * A null meet counts as expired, and so does a meet with no scheduled start (0) that has
     * ended. Any other meet is expired once the current time is past its scheduled end. Example:
     * with an end of 1000 ms, 1001 ms is expired but exactly 1000 ms is not.
     */
    public static boolean isMeetExpired(UserBinder meet) {
        if (meet == null) {
            return true;
        }
        if (meet.getScheduledStartTime() == 0 && meet.isMeetEnded()) {
            return true;
        }
        meet.getScheduledStartTime();
        long endTime = meet.getScheduledEndTime();
        return System.currentTimeMillis() > endTime;
    }


    public static void openMeetFromCalendar(Context context,
                                            Fragment target,
                                            UserBinder meet) {
        // A null meet does nothing. The meet is wrapped in a value object and then by Parceler to
        // fit in the fragment arguments, and its result returns to target with request code 133.
        if (meet != null) {
            UserBinderVO meetFromCalendar = new UserBinderVO();
            meetFromCalendar.setUserBinder(meet);
            Bundle args = new Bundle();
            args.putParcelable("arg_meet_from_calendar",
                    Parcels.wrap(meetFromCalendar));
            ViewUtils2.showFragmentForResult(context, target, 133,
                    ActivityRouter.getContainerActivity(8),
                    MeetDetailsFragment.class.getName(), args, MeetDetailsFragment.TAG);
        }
    }

    /**
     * Uses the start message unless the join flag swaps in the join message.
     */
    public static void showUnableMeetDialog(boolean isJoinMeet) {
        String msg = AppConfig.getString(R.string.Msg_Unable_Start_Meet);
        if (isJoinMeet) {
            msg = AppConfig.getString(R.string.Msg_Unable_Join_Meet);
        }
        MXAlertDialog.showAlert(AppConfig.getContext(),
                msg, null);
    }

    /**
     * True only for an owner who is the meet's sole member and whose account has meetings enabled.
     * The null check runs first, so a null meet returns false before any other call.
     */
    public static boolean canStartMeet(UserBinder meet) {
        return (meet != null && meet.isOwner()
                && meet.getTotalMembers() == 1
                && ProfileInteractorImpl.getInstance().getCurrentUser().isMeetEnabled());
    }
}
