/*
 * Shows the details of one transaction and keeps them current while action processing runs.
 * onCreate rebuilds the transaction from the fragment arguments, wires the presenter and chat
 * controller when a binder id is present, and registers with the TransactionActionProcessor
 * singleton as a progress listener. onDestroy removes that registration. Each progress change only
 * refreshes the details layout. handleAction treats a transaction that is still a
 * BinderTransaction as deleted and shows a dialog that closes the screen.
 */
package com.belrazo.binder.ui.flow.transaction.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.ui.common.PermissionManager;
import com.belrazo.binder.ui.flow.TransactionPresenter;
import com.belrazo.binder.ui.flow.TransactionView;
import com.belrazo.binder.ui.flow.transaction.TransactionBaseFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsContract;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsPresenter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

/**
 * Fragment which shows the details of a transaction.
 */
public class TransactionDetailsFragment extends TransactionBaseFragment implements TransactionActionProcessor.ProgressListener {
    public final static String TAG = "TransactionDetailsFragment";

    /**
     * Both createPresenter and createView inflate a new layout and overwrite mDetailsView, so
     * whichever layout was built last is the one that onProgressChanged refreshes.
     */
    @Override
    protected TransactionDetailsPresenter createPresenter() {
        return createDetailsView();
    }

    @Override
    protected TransactionView createView() {
        return createDetailsView();
    }

    public static TransactionDetailsFragment newInstance(BinderTransaction binderTransaction) {
        TransactionDetailsFragment fragment = new TransactionDetailsFragment();

        //Preparing the Arguments
        BinderTransactionVO binderTransactionVO = new BinderTransactionVO();
        binderTransactionVO.setBinderTransaction(binderTransaction);
        Bundle args = new Bundle();
        // These argument keys must match the ones onCreate reads back. The transaction travels
        // wrapped in a BinderTransactionVO through Parcels, and the binder id is stored
        // separately.
        args.putParcelable("BinderTransactionVO", Parcels.wrap(binderTransactionVO));
        args.putString("binderId", binderTransaction.getBinderId());

        //Passing the arguments to fragment.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey("BinderTransactionVO")) {
            mTransaction = ((BinderTransactionVO) Parcels.unwrap(getArguments().
                    getParcelable("BinderTransactionVO"))).getBinderTransaction();
        }

        // Without a binderId argument the presenter, chat controller and view binder id stay
        // unset. The progress listener is still registered and the transaction is still loaded
        // into the view.
        final String binderId;
        if (getArguments().containsKey("binderId")) {
            binderId = getArguments().getString("binderId");
        } else {
            binderId = null;
        }

        if (binderId != null) {
            mPresenter = new TransactionPresenter(this, mPermissionHelper, this, this);
            mPresenter.initialize(binderId);
            // The lookup can return null when no chat controller is registered for this binder. In
            // that case mChatConfig keeps its previous value.
            mChatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(binderId, "ChatController");
            if (mChatController != null) {
                mChatConfig = mChatController.getChatConfig();
            }
            ((TransactionDetailsContract.TransactionDetailsView) mView).setBinderId(binderId);
        }

        // Add as progress listener
        TransactionActionProcessor.getInstance().addListener(this);

        ((TransactionDetailsContract.TransactionDetailsView) mView).loadTransaction(mTransaction);

    }

    protected TransactionDetailsLayout createDetailsView() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_v3, null, false);
        TransactionDetailsLayout detailsView = new TransactionDetailsLayout(getContext(), rootView, this, this);
        mDetailsView = detailsView;
        return detailsView;
    }

    /**
     * Update the current transaction and refresh the UI.
     *
     * @param transaction The loaded transaction.
     */
    @Override
    public void onTransactionLoaded(Transaction transaction) {
        // A null transaction leaves mTransaction unchanged. Otherwise the loaded entity replaces
        // the initial BinderTransaction, so handleAction then reaches the superclass unless that
        // entity is itself a BinderTransaction.
        if(transaction != null){
            mTransaction = (BinderStep) transaction.getEntity();
        }
        super.onTransactionLoaded(transaction);

        if (mView != null) {
            ((TransactionDetailsContract.TransactionDetailsView) mView).reloadTransaction();
        }
    }

    @Override
    public void handleAction() {
        // Only do this action if permission.
        if (!PermissionManager.getInstance().isPermitted()) {
            return;
        }
        // Still the binder's listing: the transaction could not be loaded, so it was deleted.
        if (mTransaction instanceof BinderTransaction) {
            showDeletedDialog();
        } else {
            super.handleAction();
        }
    }

    public void showDeletedDialog() {
        // A detached fragment has no context, and getString would fail without an attached host,
        // so the dialog is skipped.
        if (getActivity() == null) {
            return;
        }
        MXAlertDialog.showAlert(getContext(), getString(R.string.This_transaction_has_been_deleted), R.string.Dismiss, new MXAlertDialog.OnButtonClickListener() {
            @Override
            public void onClick() {
                close();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The processor is a process-wide singleton that holds its listeners in a set. Without
        // this removal it would keep this destroyed fragment alive and keep calling back into it.
        TransactionActionProcessor.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(int total, int done, int failure) {
        // The total, done and failure counts are not used here. mDetailsView stays null until
        // createDetailsView has run.
        if (mDetailsView != null) {
            mDetailsView.refresh();
        }
    }
}
