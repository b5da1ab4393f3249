package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetRepeatInfo;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Names of binders as the screens show them, the peer of a one-to-one binder, and the rules about
 * a binder's owner and its meet that the screens share.
 */
public final class BinderNameFormatter {
    private BinderNameFormatter() {
    }

    /** The binder's name; a binder without one (a one-to-one chat) shows its other members. */
    public static String format(UserBinder binder) {
        if (binder == null) {
            return "";
        }
        String name = binder.getDisplayName();
        return TextUtils.isEmpty(name) ? memberNames(binder.getMembers()) : name;
    }

    public static String getBinderName(UserBinder binder) {
        return format(binder);
    }

    public static String getBoardName(BinderDetail board) {
        String name = board.getName();
        return TextUtils.isEmpty(name) ? memberNames(board.getMembers()) : name;
    }

    private static String memberNames(List<Member> members) {
        List<String> names = new ArrayList<>();
        for (Member m : members) {
            if (!m.isMyself()) {
                names.add(ContactNameFormatter.format(m));
            }
        }
        return TextUtils.join(", ", names);
    }

    /** The one other member of a binder, or null when there is none or several. */
    private static Member peerOf(List<Member> members) {
        Member peer = null;
        for (Member m : members) {
            if (!m.isMyself()) {
                if (peer != null) {
                    return null;
                }
                peer = m;
            }
        }
        return peer;
    }

    public static Member getPartner(UserBinder binder) {
        return peerOf(binder.getMembers());
    }

    public static Member getPeerMember(UserBinder binder) {
        return getPartner(binder);
    }

    public static Member findRelationPeer(UserBinder binder) {
        return getPartner(binder);
    }

    public static Member findMeetRelationPeer(BinderDetail meet) {
        return peerOf(meet.getMembers());
    }

    /** The board's leader: its owner. */
    public static Member getLeader(BinderDetail board) {
        return board.getOwner();
    }

    public static boolean isBinderRestricted(UserBinder binder) {
        return binder.getBooleanProperty("is_restricted");
    }

    public static boolean isBoardRestricted(BinderDetail board) {
        return board.getBooleanProperty("is_restricted");
    }

    /**
     * Whether a change of the board's members may leave it needing an owner delegate: only the
     * owner of a group board (not a one-to-one or relation chat) is asked.
     */
    public static boolean isOwnerCapable(BinderDetail board) {
        Member me = board.getCurrentMember();
        return me != null && me.isOwner() && !board.isRelation() && !board.isLocal();
    }

    public static boolean shouldCheckOwner(BinderDetail board) {
        return isOwnerCapable(board);
    }

    public static boolean isEligible(BinderDetail board) {
        return board != null && isOwnerCapable(board);
    }

    /** A transaction binder offers only a few of the file import entries. */
    public static boolean isSpecialBinder(UserBinder binder) {
        return binder != null && binder.isTransaction();
    }

    /** When the meet starts: when it did start, else when it is scheduled to. */
    public static long getMeetStartTime(UserBinder meet) {
        long started = meet.getMeetStartTime();
        return started > 0 ? started : meet.getScheduledStartTime();
    }

    public static long getMinStartTime(UserBinder meet) {
        long scheduled = meet.getScheduledStartTime(), started = meet.getMeetStartTime();
        return scheduled > 0 && started > 0 ? Math.min(scheduled, started) : Math.max(scheduled, started);
    }

    public static long getMaxEndTime(UserBinder meet) {
        return Math.max(meet.getScheduledEndTime(), meet.getMeetEndTime());
    }

    public static boolean canJoinMeet(UserBinder meet, boolean includeEnded) {
        return meet.isMeetStarted() && (includeEnded || !meet.isMeetEnded());
    }

    public static boolean isStartable(UserBinder meet) {
        return meet.isOwner() && !meet.isMeetStarted() && !meet.isMeetEnded();
    }

    /** An invitation (status 10) that the user has not yet accepted or declined. */
    public static boolean needsResponse(UserBinder meet) {
        return meet.getStatus() == 10 && !meet.isMeetEnded();
    }

    /** A meet that can still be started and whose time is not over; a past one can only be deleted. */
    public static boolean canEditMeet(UserBinder meet) {
        return isStartable(meet) && meet.getScheduledEndTime() > AppConfig.getCurrentTime();
    }

    public static boolean canDeleteMeet(UserBinder meet) {
        return meet.isOwner() && !meet.isMeetStarted();
    }

    public static String getRepeatDescription(MeetRepeatInfo info) {
        int[] texts = {R.string.Repeat_daily, R.string.Repeat_weekly, R.string.Repeat_monthly, R.string.Repeat_yearly};
        int type = info.getRepeatType();
        return type >= 1 && type <= texts.length ? AppConfig.getString(texts[type - 1]) : "";
    }

    /** Whether the invitees are exactly the binder's members (the meet keeps the binder then). */
    public static boolean matchesMembers(List<Member> members, List<ContactInfo> contacts) {
        if (members == null || contacts == null) {
            return false;
        }
        Set<String> ids = new HashSet<>(), picked = new HashSet<>();
        for (Member m : members) {
            ids.add(m.getUserId());
        }
        for (ContactInfo c : contacts) {
            picked.add(c.getUserId());
        }
        return ids.equals(picked);
    }
}
