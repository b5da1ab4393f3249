/*
 * Draws a transaction's details into views found once in rootView, and redraws them from scratch
 * on each refresh. loadTransaction stores the entity and redraws at once, onTransactionLoaded only
 * stores it, and reloadTransaction redraws what is stored. A refresh fills the title, subtitle and
 * card and adds one row per step group through StepViews. For the current user's open step in the
 * current group, it also adds one button per action, and a tap hands that choice to the host
 * fragment.
 */
package com.belrazo.binder.ui.flow.transaction.action;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.ui.flow.TransactionView;
import com.belrazo.binder.ui.flow.transaction.TransactionBaseFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsContract;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsPresenter;
import com.belrazo.cards.CardsFactory;
import com.belrazo.common.framework.R;

import java.util.List;

/**
 * The details of a transaction: its title, its card, one row per step group with its state, and
 * the buttons of the current user's step while it waits for them.
 */
public class TransactionDetailsLayout implements TransactionDetailsPresenter, TransactionView,
        TransactionDetailsContract.TransactionDetailsView {
    private final Context context;
    private final View rootView;
    private final TransactionBaseFragment host;
    private final Fragment owner;
    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView stateView;
    private final ViewGroup cardContainer;
    private final ViewGroup stepsContainer;
    private final ViewGroup actionsContainer;
    private BinderStep transaction;
    private String binderId;

    /**
     * @param host  takes the step actions the user picks
     * @param owner the fragment showing the details; nothing is drawn once it is gone
     */
    public TransactionDetailsLayout(Context context, View rootView, TransactionBaseFragment host, Fragment owner) {
        this.context = context;
        this.rootView = rootView;
        this.host = host;
        this.owner = owner;
        titleView = rootView.findViewById(R.id.tv_transaction_title);
        subtitleView = rootView.findViewById(R.id.tv_transaction_subtitle);
        stateView = rootView.findViewById(R.id.tv_transaction_state);
        cardContainer = rootView.findViewById(R.id.layout_card);
        stepsContainer = rootView.findViewById(R.id.layout_steps);
        actionsContainer = rootView.findViewById(R.id.layout_actions);
    }

    public View getView() {
        return rootView;
    }

    @Override
    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    @Override
    public void loadTransaction(BaseEntity transaction) {
        // The cast expects a BinderStep, and any other entity throws here.
        this.transaction = (BinderStep) transaction;
        refresh();
    }

    @Override
    public void onTransactionLoaded(Transaction transaction) {
        // A null transaction keeps the stored one, and nothing is redrawn until refresh runs.
        if (transaction != null) {
            this.transaction = transaction.getEntity();
        }
    }

    @Override
    public void reloadTransaction() {
        refresh();
    }

    @Override
    public void refresh() {
        // A refresh that comes before any transaction is stored, or after the owner has lost its
        // activity, returns and leaves the views untouched.
        if (transaction == null || owner.getActivity() == null) {
            return;
        }
        titleView.setText(transaction.getTitle());
        subtitleView.setText(transaction.getSubTitle());
        // Each container is emptied before it is filled, so repeated refreshes replace the card,
        // rows and buttons instead of stacking them.
        cardContainer.removeAllViews();
        cardContainer.addView(CardsFactory.createItemView(context, transaction.getListView(), true, cardContainer));

        List<StepGroup> groups = StepViews.buildStepGroups(transaction.getStepGroups(), transaction.getSteps());
        int layoutMode = StepViews.getLayoutMode(groups);
        // The group in progress is the first one still open.
        StepGroup current = null;
        for (StepGroup group : groups) {
            if (group.getState() == 10) {
                current = group;
                break;
            }
        }
        // Take three groups where the second, with sequence 2, is the first whose state is 10:
        // each row gets currentOrder 2, its index from 1 to 3, and the total 3. If no group
        // matches, every row gets -1.
        int currentOrder = current == null ? -1 : current.getSequence();
        stepsContainer.removeAllViews();
        for (int i = 0; i < groups.size(); i++) {
            StepViews.addStepView(context, stepsContainer, transaction, groups.get(i), currentOrder, i + 1, groups.size(), layoutMode);
        }

        actionsContainer.removeAllViews();
        // The current user's step is looked up only when a current group exists and the
        // transaction's status is 10.
        final BinderStep.Step myStep = current == null || transaction.getStatus() != 10 ? null : current.findCurrentUserStep();
        // Pending means TransactionActionProcessor still holds an action for this transaction and
        // step, and the state label shows only then.
        boolean sending = myStep != null && TransactionActionProcessor.getInstance().isPending(transaction, myStep);
        stateView.setVisibility(sending ? View.VISIBLE : View.GONE);
        // This returns only after the actions are cleared and the label is set, so a step that is
        // done or missing leaves no old buttons behind.
        if (myStep == null || myStep.isDone()) {
            return;
        }
        for (final BinderStep.StepAction action : myStep.getActions()) {
            // Actions marked primary use their own button layout.
            Button button = (Button) LayoutInflater.from(context).inflate(
                    action.primary ? R.layout.layout_transaction_action_primary : R.layout.layout_transaction_action, actionsContainer, false);
            button.setText(action.text);
            // While an action is pending, the buttons are still drawn but disabled.
            button.setEnabled(!sending);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each button captures its own step and action, so a click reports the action
                    // that button was drawn for.
                    host.onStepAction(myStep, action);
                }
            });
            actionsContainer.addView(button);
        }
    }
}
