/*
 * Declares open, updateSettings and close for board settings. updateSettings takes the UserBinder
 * to apply and a BoardSettingsListener, whose methods cover opening, an error, a roster entry
 * added or removed, and closing.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;

public interface BoardSettings extends ApiBase {
    interface BoardSettingsListener {
        void onSettingsOpened();

        void onSettingsError();

        void onRosterAdded(final SessionRoster roster);

        void onRosterRemoved(final SessionRoster roster);

        void onSettingsClosed();
    }

    void open();

    void updateSettings(final UserBinder board, final BoardSettingsListener listener);

    void close();
}
