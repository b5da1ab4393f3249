/*
 * Wraps a UserBinder as a meet row in the chat list. The constructor reads the start and end times
 * and the created time, asks MeetStateUtil for the invited, joinable and ongoing states, and
 * resolves the host's display name. All fields are final, so a wrapper shows the binder as it was
 * when built, and later changes need a new wrapper.
 */
package com.belrazo.mepsdk.chatlist;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.MeetStateUtil;

class MeetWrapper extends ChatListItem {

    private final boolean started;
    private final long startTime;
    private final long endTime;
    private final boolean invited;
    private final boolean joinable;
    private final boolean ongoing;
    private final String host;
    private final long createdAt;

    MeetWrapper(UserBinder binder) {
        super(binder);
        started = this.binder.isMeetStarted();
        startTime = this.binder.getMeetStartTime();
        endTime = this.binder.getMeetEndTime();
        invited = MeetStateUtil.isInvited(this.binder);
        joinable = MeetStateUtil.isJoinable(this.binder);
        // The false argument is passed as it stands; joinable is stored but has no getter in this
        // class.
        ongoing = MeetStateUtil.isOngoing(this.binder, false);

        // A meet with no host gets an empty host name rather than null; a non-null host is cast to
        // Contact before its name is formatted.
        Member host = this.binder.getBoardInfo().getHost();
        this.host = host != null ? ContactNameFormatter.getName((Contact) host) : "";
        createdAt = this.binder.getCreatedTime();
    }

    boolean isStarted() {
        return started;
    }

    long getStartTime() {
        return startTime;
    }

    long getEndTime() {
        return endTime;
    }

    final boolean isInvited() {
        return invited;
    }

    boolean isOngoing() {
        return ongoing;
    }

    String getHost() {
        return host;
    }

    final long getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return "MeetWrapper[id=" + binder.getBoardId() + ", name=" + getDisplayName() + "]";
    }

    @Override
    boolean isMeet() {
        return true;
    }

}
