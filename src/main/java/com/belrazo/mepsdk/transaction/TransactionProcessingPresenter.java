/*
 * Reports the batch progress of transaction actions to a view. initialize fetches the action
 * processor and the board cache. attachView subscribes to both and pushes the current counts, and
 * cleanup unsubscribes. Progress events are forwarded unchanged, and board cache events are
 * ignored. initialize must run before attachView or onResume, because both read counts from the
 * processor.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.transaction.action.TransactionActionProcessor;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.util.Log;

import java.util.Collection;

public class TransactionProcessingPresenter implements TransactionActionProcessor.ProgressListener,
        SubscriptionListener<BinderTransaction>, TransactionProcessingContract.Presenter {

    private static final String TAG = "TransactionProcessingPresenter";
    private TransactionProcessingContract.View processingView;
    private TransactionActionProcessor flowManager;
    private TransactionBoardCache transactionManager;

    @Override
    public void initialize(Void aVoid) {
        flowManager = TransactionActionProcessor.getInstance();
        transactionManager = BelrazoCore.getInstance().getTransactionBoardCache();
    }

    @Override
    public void cleanup() {
        if (flowManager != null) {
            flowManager.removeListener(this);
        }
        if (transactionManager != null) {
            transactionManager.unsubscribe(this);
        }
    }

    @Override
    public void attachView(TransactionProcessingContract.View view) {
        processingView = view;
        if (transactionManager != null) {
            transactionManager.subscribe(this);
        }
        if (flowManager != null) {
            flowManager.addListener(this);
        }

        updateProcessingInfo();
    }

    @Override
    public void processPending() {
        if (flowManager != null) {
            flowManager.processPending();
        }
    }

    @Override
    public void onResume() {
        updateProcessingInfo();
    }

    private void updateProcessingInfo() {
        Log.d(TAG, "getProcessingInfo");
        // The counts array holds total, finished and failed at indexes 0, 1 and 2.
        int[] counts = flowManager.getCounts();
        int total = counts[0];
        int finished = counts[1];
        int failed = counts[2];
        // When every item is done, the view gets zeros. For example, total 5, finished 3, failed 2
        // sends (0,0,0), while total 5, finished 3, failed 1 sends (5,3,1).
        if (total == finished+failed) {
            if (processingView != null) {
                processingView.showProgress(0, 0, 0);
            }
        } else {
            if (processingView != null) {
                processingView.showProgress(total, finished, failed);
            }
        }
    }

    @Override
    public void detachView() {
        // Only the view is dropped. The subscriptions stay until cleanup, and callbacks check for
        // a null view before using it.
        processingView = null;
    }

    @Override
    public void onProgressChanged(int total, int finished, int failed) {
        Log.d(TAG, "onProcessResult");
        if (processingView != null) {
            processingView.showProgress(total, finished, failed);
        }
    }

    @Override
    public void onDeleted(Collection<BinderTransaction> ts) {

    }

    @Override
    public void onCreated(Collection<BinderTransaction> ts) {
    }

    @Override
    public void onUpdated(Collection<BinderTransaction> ts) {

    }


}
