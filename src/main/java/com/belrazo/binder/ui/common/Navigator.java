package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Opens screens by what they show: a fragment in the stack container, and the meet screen, which
 * the app hands in as a {@link MeetUiHandler}.
 */
public final class Navigator {

    /** Shows the meet screen for the given arguments. */
    public interface MeetUiHandler {
        void show(Context context, Bundle args);
    }

    private static MeetUiHandler meetUiHandler;

    public static void setMeetUiHandler(MeetUiHandler handler) {
        meetUiHandler = handler;
    }

    /** Shows the meet screen; with no handler set there is none to show. */
    public static void showMeet(Context context, Bundle args) {
        if (meetUiHandler != null) {
            meetUiHandler.show(context, args != null ? args : new Bundle());
        }
    }

    /** Shows the meet screen of the meet, the live one when meet is null. */
    public static void startMeet(Context context, Meet meet, Bundle args) {
        showMeet(context, args);
    }

    public static void open(Context context, Bundle args) {
        showMeet(context, args);
    }

    public static void open(Context context, Meet meet, Bundle args) {
        startMeet(context, meet, args);
    }

    /** Shows the fragment full screen in the stack container. */
    public static void showFragment(Activity activity, Class<?> fragmentClass, Bundle args) {
        ViewUtils2.showFragment(activity, ActivityRouter.getContainerActivity(8), fragmentClass.getName(), args,
                fragmentClass.getSimpleName());
    }

    private Navigator() {
    }
}
