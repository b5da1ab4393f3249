package com.belrazo.mepsdk;

import android.databinding.ObservableField;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.isdk.Sdk;

/**
 * How the SDK's screens are set up for this build: its switches are boolean resources.
 */
public final class MeetSdkConfig {
    /** Whether a user is linked; it follows the link state from the first read on. */
    static final ObservableField<Boolean> linkedState =
            new ObservableField<>(BoardRequestClient.getSdk().isLinked());

    static {
        BoardRequestClient.getSdk().addLinkStateListener(
                (state, errorCode) -> linkedState.set(state == Sdk.LinkState.LINKED));
    }

    private MeetSdkConfig() {
    }

    private static boolean on(int boolResId) {
        return FeatureToggles.getInstance().getBoolean(boolResId);
    }

    /** Inactive binders are left out of the chat list and the meet list. */
    public static boolean isHideInactiveBinders() {
        return on(R.bool.hide_inactive_binders);
    }

    public static boolean shouldHideInactive() {
        return isHideInactiveBinders();
    }

    /** Inactive relations (client chats) are left out of the team list. */
    public static boolean hideInactiveRelations() {
        return on(R.bool.hide_inactive_relations);
    }

    /** The conversation settings hide the notification level. */
    public static boolean isNotificationHidden() {
        return on(R.bool.hide_notification_settings);
    }

    /** A conversation's name may be edited. */
    public static boolean isEditAllowed() {
        return on(R.bool.enable_edit_binder_name);
    }

    public static boolean isPresenceEnabled() {
        return SdkSettings.isPresenceEnabled();
    }
}
