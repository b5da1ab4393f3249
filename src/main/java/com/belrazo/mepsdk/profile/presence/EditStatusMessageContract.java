package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.ui.base.BaseView;

/**
 * Contract between the status message editor and its presenter.
 */
interface EditStatusMessageContract {

    interface View extends BaseView {
        void close();
    }

    interface Presenter {
        void attachView(View view);

        void detach();

        void stop();

        void saveStatus(int status, String title, String content);
    }
}
