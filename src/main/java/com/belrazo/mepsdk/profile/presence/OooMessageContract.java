package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.ui.base.BaseView;

/**
 * Contract between the out-of-office message editor and its presenter.
 */
interface OooMessageContract {

    interface View extends BaseView {
        void close();
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void release();

        void saveMessage(int status, String title, String content);
    }
}
