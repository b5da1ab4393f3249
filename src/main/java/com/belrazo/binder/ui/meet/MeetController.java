package com.belrazo.binder.ui.meet;

import com.belrazo.binder.ui.events.InviteEvent;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.util.InviteeUtils;

import java.util.List;

/**
 * Hands what the screens ask of the live meet to it.
 */
public final class MeetController {

    /** Invites the event's contacts (its data) into the live meet. */
    @SuppressWarnings("unchecked")
    public static void dispatch(InviteEvent event) {
        MeetManager.getInstance().inviteUsers(InviteeUtils.toInvitees((List<ContactInfo>) event.getData()), null, null);
    }

    private MeetController() {
    }
}
