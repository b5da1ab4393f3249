/*
 * Shows one step group of a transaction, driven by StepPresenter. onCreate rebuilds the
 * transaction from the binder and transaction ids in the arguments and passes it, with the group's
 * sequence and the last sequence, to a new presenter. onViewCreated finds the header, state and
 * list views and then attaches itself, and from then on the presenter fills the screen through the
 * show methods. The presenter lasts longer than any one view: cleanup runs when the view goes, and
 * destroy runs only when the fragment goes.
 */
package com.belrazo.binder.ui.flow.transaction.action;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderStep.Step;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

import java.util.List;

/**
 * One step group of a transaction: its title, how many approvals it needs, its state and its
 * approvers with what each did.
 */
public class StepGroupFragment extends BaseFragment<StepContract.Presenter> implements StepContract.View {

    /**
     * Created in onViewCreated before the presenter is attached, and filled only through
     * showSteps.
     */
    private StepAdapter adapter;
    private TextView numberView;
    private TextView titleView;
    private TextView requiredView;
    private TextView stateView;
    private View youView;

    /**
     * @param sequence     the group's order number
     * @param lastSequence the order number of the group in progress; later groups are waiting
     */
    public static Bundle newArguments(BinderStep transaction, int sequence, int lastSequence) {
        // onCreate reads back the keys written here, so a key renamed in one place must be renamed
        // in the other.
        Bundle args = new Bundle();
        args.putString("binder_id", transaction.getObjectId());
        args.putString("transaction_id", transaction.getId());
        args.putInt("sequence", sequence);
        args.putInt("last_sequence", lastSequence);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        presenter = new StepPresenter(BinderStep.create(args.getString("binder_id"), args.getString("transaction_id")),
                args.getInt("sequence"), args.getInt("last_sequence"));
        // Initialized with null, because the presenter's second type parameter is Void.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_step_group, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numberView = view.findViewById(R.id.tv_order_num);
        titleView = view.findViewById(R.id.tv_step_group_title);
        requiredView = view.findViewById(R.id.tv_step_group_required);
        stateView = view.findViewById(R.id.trans_step_label);
        youView = view.findViewById(R.id.tv_you);
        RecyclerView list = view.findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StepAdapter();
        list.setAdapter(adapter);
        // Attached last, so every view field and the adapter are already set before the presenter
        // can call a show method.
        presenter.attachView(this);
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Approvers);
                actionBar.showBackButton(0);
            }
        };
    }

    @Override
    public void onDestroyView() {
        // cleanup pairs with the attachView in onViewCreated, and destroy is left to onDestroy, so
        // a new view can attach to the same presenter.
        presenter.cleanup();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void showHeader(int stepNumber, String title, int requiredCount, int stepCount) {
        numberView.setText(String.valueOf(stepNumber));
        titleView.setText(title);
        // For example, a group that needs 2 of its 3 steps passes 2 and 3 as the two arguments of
        // the x_of_x_required text.
        requiredView.setText(getString(R.string.x_of_x_required, requiredCount, stepCount));
    }

    /**
     * The declined, completed and waiting states share this: it sets the label text and colour,
     * and shows the you marker only when the current user is involved in the group.
     */
    private void showState(int textId, int colorId, boolean currentUserInvolved) {
        stateView.setText(textId);
        stateView.setTextColor(getResources().getColor(colorId));
        youView.setVisibility(currentUserInvolved ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDeclined(boolean currentUserInvolved) {
        showState(R.string.Declined, R.color.mxRed, currentUserInvolved);
    }

    @Override
    public void showTransactionCompleted(boolean currentUserInvolved) {
        showState(R.string.Completed, R.color.mxGreen, currentUserInvolved);
    }

    @Override
    public void showWaiting(int requiredCount, boolean currentUserInvolved) {
        showState(R.string.Waiting, R.color.mxGrey40, currentUserInvolved);
    }

    @Override
    public void showInProgress(int approvedCount, int requiredCount) {
        // Unlike the other states, this one shows counts instead of a fixed label, so 1 and 2 fill
        // x_of_x_approved, and it always hides the you marker.
        stateView.setText(getString(R.string.x_of_x_approved, approvedCount, requiredCount));
        stateView.setTextColor(getResources().getColor(R.color.mxGrey90));
        youView.setVisibility(View.GONE);
    }

    @Override
    public void showCompleted(int requiredCount, boolean currentUserInvolved) {
        showState(R.string.Completed, R.color.mxGreen, currentUserInvolved);
    }

    @Override
    public void showSteps(List<Step> steps) {
        // Hands the whole list to the adapter, which the RecyclerView set up in onViewCreated
        // shows.
        adapter.setSteps(steps);
    }

    @Override
    public void onTransactionUpdated() {
        // Reads the group again.
        presenter.attachView(this);
    }
}
