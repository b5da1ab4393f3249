package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.ui.base.BaseView;

/**
 * Contract between a view that shows one user's presence and PresencePresenter.
 */
public interface PresenceContract {

    interface View extends BaseView {
        void showPresence(OutOfOfficeStatus.Status status);
    }

    interface Presenter {
        /** Attaches the view and queries the user's presence; the own user's changes follow. */
        void start(View view);

        void stop();

        void detach();

        /** The presenter's (empty) start data. */
        void onVoidResult(Void result);
    }
}
