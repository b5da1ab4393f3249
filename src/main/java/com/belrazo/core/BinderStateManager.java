/*
 * Answers feature checks for the current org by reading one boolean property of the org's record
 * on each call, with no caching. A feature check is true unless its "disable_" key is true. The
 * auto-record and home checks are true only when their own key is true.
 */
package com.belrazo.core;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.isdk.Sdk;

/**
 * What the current user's org allows in conversations and meets. Each feature is on unless the
 * org's settings turn it off ("disable_..."); forced auto-recording and the home screen (the
 * dashboard in place of the tabs) are off unless turned on.
 */
public final class BinderStateManager {
    private final Sdk sdk;

    BinderStateManager(Sdk sdk) {
        this.sdk = sdk;
    }

    /**
     * With no org id this is false. Every feature check then reports enabled, and the auto-record
     * and home checks report off.
     */
    private boolean orgSetting(String key) {
        String org = ProfileInteractorImpl.getInstance().getOrgId();
        // The org id is looked up again on each call, so answers follow the current user's org at
        // the moment of the call.
        return org != null && sdk.getBooleanProperty(org, "", key);
    }

    private boolean enabled(String feature) {
        // For example, canAddNote reads "disable_note", and an org that sets it to true turns
        // notes off.
        return !orgSetting("disable_" + feature);
    }

    public boolean canAddNote() {
        return enabled("note");
    }

    public boolean canAddSketch() {
        return enabled("sketch");
    }

    public boolean canInviteClient() {
        return enabled("client_invite");
    }

    public boolean canManageMembers() {
        return enabled("member_management");
    }

    public boolean canShareLocation() {
        return enabled("location");
    }

    public boolean canUploadFile() {
        return enabled("file_upload");
    }

    public boolean canUseCamera() {
        return enabled("camera");
    }

    public boolean canUseWhiteboard() {
        return enabled("whiteboard");
    }

    public boolean isAutoRecordForced() {
        // There is no "disable_" prefix here, so a missing property leaves forced auto-recording
        // off.
        return orgSetting("force_meet_auto_record");
    }

    public boolean isAutoRecordMeet() {
        return orgSetting("meet_auto_record");
    }

    public boolean isCallAllowed() {
        return enabled("call");
    }

    public boolean isCalendarVisible() {
        return enabled("calendar");
    }

    public boolean isCollaborationEnabled() {
        return enabled("collaboration");
    }

    public boolean isEditable() {
        return enabled("edit");
    }

    public boolean isHomeEnabled() {
        // Without the property, the home screen stays off for every org.
        return orgSetting("enable_home");
    }

    public boolean isInviteEnabled() {
        return enabled("invite");
    }

    public boolean isLeaveEnabled() {
        return enabled("leave_board");
    }

    public boolean isMeetEnabled() {
        return enabled("meet");
    }

    public boolean isMeetLinkEnabled() {
        return enabled("meet_link");
    }

    public boolean isMemberEditable() {
        return enabled("member_edit");
    }

    public boolean isTodoEnabled() {
        return enabled("todo");
    }

    public boolean isUpcomingMeetEnabled() {
        return enabled("upcoming_meet");
    }

    public boolean isRecordingEnabled() {
        // The key is "disable_meet_record", which is separate from the two auto-record settings
        // above.
        return enabled("meet_record");
    }
}
