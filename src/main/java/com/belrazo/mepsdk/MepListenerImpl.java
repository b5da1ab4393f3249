/*
 * Holds the host app's logout and unread-count listeners and reacts to SDK events for them.
 * MepClient registers the single shared instance as a link-state listener. onLinkStateChanged
 * keeps the previous state so it can detect a move from a non-NONE state to NONE; on that move it
 * removes a stored preference and fires onLogout. The two @Subscribe methods receive event-bus
 * events for a meet ending and for app events. The BroadcastReceiver passes the count from a
 * matching intent to the unread listener when one is set.
 */
package com.belrazo.mepsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.Subscribe;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.events.AppEvent;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.binder.ui.util.SharedPrefs;
import com.belrazo.isdk.Sdk;
import com.belrazo.mepsdk.util.ChatUtils;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

public class MepListenerImpl implements Sdk.LinkStateListener, MepListener {

    private MepListener.LogoutListener logoutListener;
    private MepListener.UnreadCountListener unreadListener;

    private ActionListener<Void> loginAction;
    private ActionListener<Void> unlinkAction;
    private ActionListener<Void> syncAction;
    private EventListener<Void> subscribeListener;
    /**
     * Previous state seen by onLinkStateChanged. It is null until the first call, so a first NONE
     * does not count as a logout.
     */
    private Sdk.LinkState linkState;

    /**
     * Package-private, so outside code gets the shared instance only through
     * MepClient.getListener.
     */
    MepListenerImpl() {
    }

    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must match and a listener must be set. A missing count extra yields 0.
            if ("com.belrazo.ACTION_UNREAD_COUNT_UPDATED".equals(intent.getAction()) && unreadListener != null) {
                int unreadCount = intent.getIntExtra("com.belrazo.EXTRA_UNREAD_COUNT", 0);
                unreadListener.onUnreadCountChanged(unreadCount);
            }
        }
    };

    @Override
    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
    }

    public ActionListener<Void> getLoginAction() {
        return loginAction;
    }

    public ActionListener<Void> getUnlinkAction() {
        return unlinkAction;
    }

    public ActionListener<Void> getSyncAction() {
        return syncAction;
    }

    @Override
    public void onLinkStateChanged(Sdk.LinkState linkState, int errorCode) {
        // Logout fires only on a transition into NONE from a known non-NONE state, so a repeated
        // NONE or a first NONE is ignored. errorCode is not used.
        if (linkState == Sdk.LinkState.NONE && this.linkState != null && this.linkState != Sdk.LinkState.NONE) {
            SharedPrefs.removePreference(AppConfig.getAppContext(), "register_uri");
            if (logoutListener != null) {
                logoutListener.onLogout();
            }
        }

        // Updated on every call, after the check, so the next call compares against this state.
        this.linkState = linkState;
    }

    @Subscribe
    public void onSubscribeEvent(MeetEvents.SubscribeEvent event) {
        if (event.getType() == MeetEvents.MEET_ENDED && subscribeListener != null) {
            // Only MEET_ENDED events, and only with a listener set, trigger it, with a null
            // payload.
            subscribeListener.onEvent(null);
        }
    }

    @Subscribe
    public void onLogoutEvent(AppEvent event) {
        // Events of type 170 finish the binder activities, and all other types are ignored.
        if (event.getType() == 170) {
            ChatUtils.finishBinderActivities(null);
        }
    }
}
