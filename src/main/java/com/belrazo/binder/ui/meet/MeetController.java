package com.belrazo.binder.ui.meet;

import com.belrazo.binder.ui.event.EventBus;

/**
 * Hands the meet's screens what other screens did for the meet, such as contacts picked to invite.
 */
public final class MeetController {
    public static void dispatch(Object event) {
        EventBus.getInstance().post(event);
    }

    private MeetController() {
    }
}
