package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.domain.OpenChat;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.model.Meet;

import org.parceler.Parcels;

/**
 * Opens screens by what they show: a fragment in the stack container, and the meet screen, which
 * the app hands in as a {@link MeetUiHandler}.
 */
public final class Navigator {

    /** Shows the meet screen for the given arguments. */
    public interface MeetUiHandler {
        void show(Context context, Bundle args);
    }

    /** The meet a meet screen shows: a UserBinderVO wrapped by Parcels. */
    private static final String ARG_MEET = "arg_meet_from_calendar";
    private static MeetUiHandler meetUiHandler;

    public static void setMeetUiHandler(MeetUiHandler handler) {
        meetUiHandler = handler;
    }

    /** Shows the meet screen, of the live meet unless the arguments name one. */
    public static void showMeet(Context context, Bundle args) {
        Bundle b = args != null ? args : new Bundle();
        if (!b.containsKey(ARG_MEET) && MeetManager.isMeetInProgress()) {
            b.putParcelable(ARG_MEET, wrap(new UserBinder(BoardRequestClient.getSdk().getUserId(),
                    MeetManager.getInstance().getMeetBoardId())));
        }
        if (meetUiHandler != null) {
            meetUiHandler.show(context, b);
        }
    }

    /** Shows the meet screen of the meet, the live one when meet is null. */
    public static void startMeet(Context context, Meet meet, Bundle args) {
        Bundle b = args != null ? new Bundle(args) : new Bundle();
        if (meet instanceof MeetImpl) {
            b.putParcelable(ARG_MEET, wrap(((MeetImpl) meet).getUserBinder()));
        }
        showMeet(context, b);
    }

    private static Parcelable wrap(UserBinder binder) {
        UserBinderVO vo = new UserBinderVO();
        vo.setUserBinder(binder);
        return Parcels.wrap(vo);
    }

    /** Opens the conversation of the board named by "binder_id". */
    public static void openBinder(Context context, Bundle args) {
        UserBinder binder = new UserBinder(BoardRequestClient.getSdk().getUserId(), args.getString("binder_id"));
        context.startActivity(OpenChat.ChatActivity.createIntent(context, binder, null));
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
