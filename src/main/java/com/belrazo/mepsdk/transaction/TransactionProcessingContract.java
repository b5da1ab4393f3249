package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.ui.base.Presenter;

/**
 * Contract between the bar that shows the progress of bulk approvals and its presenter.
 */
public interface TransactionProcessingContract {

    interface View {
        /**
         * All zero hides the bar.
         */
        void showProgress(int total, int done, int failed);
    }

    interface Presenter extends com.belrazo.binder.ui.base.Presenter<View, Void> {
        void onResume();

        /**
         * Sends the failed approvals again.
         */
        void processPending();
    }
}
