package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.api.OutOfOfficeStatus;

import java.util.List;

/**
 * Contract between the status picker and its presenter.
 */
interface EditPresenceContract {

    interface View extends com.belrazo.mepsdk.profile.PresenceContract.View {
        /** The list of statuses changed: read it again from the presenter. */
        void refreshStatuses();

        /** The current user's status now. */
        void updateStatus(OutOfOfficeStatus.Status status);

        void showError(int errorCode);

        @Override
        default void showPresence(OutOfOfficeStatus.Status status) {
            updateStatus(status);
        }
    }

    interface Presenter {
        void initialize(Void data);

        void stop();

        void attachView(View view);

        void detach();

        /** The presets, then the user's status templates. */
        List<PresenceStatus> getStatuses();

        void deleteStatus(PresenceStatus status);

        void setStatus(PresenceStatus status);
    }
}
