package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.common.Navigator;

/**
 * The live meet when its screen is put aside: restoring it shows the meet screen again.
 */
public final class FloatingMeetManager {
    private static final FloatingMeetManager INSTANCE = new FloatingMeetManager();

    public static FloatingMeetManager getInstance() {
        return INSTANCE;
    }

    /** Brings the live meet's screen back to the front. */
    public void restore() {
        Navigator.showMeet(AppConfig.getCurrentContext(), null);
    }
}
