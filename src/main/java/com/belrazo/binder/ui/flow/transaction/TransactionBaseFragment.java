package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.flow.TransactionPresenter;
import com.belrazo.binder.ui.flow.TransactionView;
import com.belrazo.binder.ui.flow.transaction.action.TransactionActionProcessor;
import com.belrazo.binder.ui.flow.transaction.action.TransactionDetailsLayout;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

/**
 * The base of a transaction's screen: its presenter loads the transaction, the view made by
 * {@link #createView()} shows it, and the step action the user picks in the view is sent with
 * {@link #handleAction()}.
 */
public abstract class TransactionBaseFragment extends BaseFragment<Void> implements TransactionView {

    /**
     * The binder's listing of the transaction until it is loaded, then the loaded step workflow.
     */
    protected BaseEntity mTransaction;
    protected TransactionPresenter mPresenter;
    protected ChatControllerImpl mChatController;
    protected ChatConfig mChatConfig;
    protected TransactionView mView;
    protected TransactionDetailsLayout mDetailsView;

    private BinderStep.Step mStep;
    private BinderStep.StepAction mAction;

    /**
     * The presenter of the details, for subclasses that keep it apart from the view.
     */
    protected abstract TransactionDetailsPresenter createPresenter();

    protected abstract TransactionView createView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = createView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mDetailsView.getView();
    }

    @Override
    public void onTransactionLoaded(Transaction transaction) {
        mView.onTransactionLoaded(transaction);
    }

    /**
     * The user picked this action of a step: it is sent with {@link #handleAction()}.
     */
    public void onStepAction(BinderStep.Step step, BinderStep.StepAction action) {
        mStep = step;
        mAction = action;
        handleAction();
    }

    /**
     * Sends the action picked last.
     */
    public void handleAction() {
        if (mStep != null && mAction != null) {
            TransactionActionProcessor.getInstance().processStep((BinderStep) mTransaction, mStep, mAction);
        }
    }

    public void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
        }
    }
}
