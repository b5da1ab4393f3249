package com.belrazo.binder.ui.meet;

import com.belrazo.binder.ui.events.InviteEvent;
import com.belrazo.mepsdk.util.InviteeUtils;

/**
 * Hands what the screens ask of the live meet to it.
 */
public final class MeetController {

    /** Invites the event's contacts into the live meet. */
    public static void dispatch(InviteEvent event) {
        MeetManager.getInstance().inviteUsers(InviteeUtils.toInvitees(event.getContacts()), null, null);
    }

    private MeetController() {
    }
}
