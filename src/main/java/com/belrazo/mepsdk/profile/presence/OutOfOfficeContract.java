package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * Contract between the out-of-office editor and its presenter.
 */
interface OutOfOfficeContract {

    interface View extends BaseView {
        void showError(int errorCode);

        /** The current user's status, with the out-of-office period if one is set. */
        void showStatus(OutOfOfficeStatus.Status status);

        void close();

        /** The message templates changed: read them again from the presenter. */
        void refreshList();
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void release();

        /** The two preset messages, then the user's out-of-office templates. */
        List<OooMessageItem> getItems();

        void deleteMessage(OooMessageItem item);

        void saveOutOfOffice(long start, long end, OooMessageItem selectedItem);

        void clearOutOfOffice();

        void onSuccess(Void result);
    }
}
