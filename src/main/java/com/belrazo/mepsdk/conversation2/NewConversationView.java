/*
 * A contract between the new-conversation screen and its host. The host pushes loading, error and
 * top-row visibility into the screen. The screen sends contact-added and action-click callbacks
 * back through the nested listener.
 */
package com.belrazo.mepsdk.conversation2;

import android.view.View;

import com.belrazo.binder.ui.vo.ContactInfo;

public interface NewConversationView {
    void setLoading(boolean isLoading);

    void showError(String error);

    void setTopLayoutVisible(boolean visible);

    interface NewConversationListener {
        void onContactAdded();

        void onContactAdded(ContactInfo contact);

        void onInviteClientClick(View anchorView);

        void onCreateProjectClick(View anchorView);
    }
}
