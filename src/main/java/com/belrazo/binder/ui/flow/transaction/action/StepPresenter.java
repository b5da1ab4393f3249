/*
 * Drives the detail screen of one step group, chosen by its order number. attachView must come
 * first. It stores the view and runs refreshHeader, which finds the matching group definition,
 * counts the earlier groups and collects this group's steps and required count. It then runs
 * refreshSummary, which reads those fields to choose the status message and show the steps, and
 * finally subscribes to the transaction cache. Cache updates for the same binder go to the view as
 * onTransactionUpdated. cleanup and destroy both unsubscribe and drop the view.
 */
package com.belrazo.binder.ui.flow.transaction.action;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderStep.Step;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.common.framework.R;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.TransactionBoardCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class StepPresenter implements StepContract.Presenter {

    private final BinderStep transaction;

    private final int sequence;
    private List<Step> visibleSteps;
    private BinderStep.StepGroup stepGroup;
    private int requiredCount;
    /**
     * Compared with sequence: a group whose order number is after it is shown as waiting rather
     * than in progress.
     */
    private final int lastSequence;
    private StepContract.View view;
    private final TransactionBoardCache transactionCache;

    StepPresenter(BinderStep transaction, int sequence, int lastSequence) {
        this.transaction = transaction;
        this.sequence = sequence;
        this.lastSequence = lastSequence;
        this.transactionCache = BelrazoCore.getInstance().getTransactionBoardCache();
    }

    @Override
    public void cleanup() {
        transactionCache.unsubscribe(listener);
        view = null;
    }

    @Override
    public void attachView(StepContract.View view) {
        this.view = view;
        refreshHeader();
        refreshSummary();
        transactionCache.subscribe(listener);
    }

    @Override
    public void destroy() {
        transactionCache.unsubscribe(listener);
        view = null;
    }

    private void refreshHeader() {

        List<BinderStep.StepGroup> stepGroups = transaction.getStepGroups();
        for (BinderStep.StepGroup stepGroup : stepGroups) {
            if (stepGroup.getOrderNumber() == sequence) {
                this.stepGroup = stepGroup;
                break;
            }
        }
        List<Step> steps = transaction.getSteps();
        visibleSteps = new ArrayList<>(steps.size());

        // stepNumber starts at 1 and rises once per distinct earlier order number, giving this
        // group's 1-based position. The scan assumes steps are sorted by order number and stops at
        // the first later one. For orders 1,1,2,3 with sequence 3, the first 1 raises it to 2, the
        // second 1 is skipped because it equals lastSeq, the 2 raises it to 3, and the 3 is
        // collected.
        int stepNumber = 1;
        int lastSeq = 0;
        // count the groups before this one and collect the steps of this group
        for (Step step : steps) {
            int orderNumber = step.getOrderNumber();
            // compute step number of steps before
            if (orderNumber < sequence) {
                if (stepNumber != 1 && orderNumber == lastSeq) {
                    // steps of one group share the same order number
                    continue;
                }
                stepNumber++;
                lastSeq = orderNumber;
            } else if (orderNumber > sequence) {
                break;
            } else {
                visibleSteps.add(step);
            }
        }

        // Without a view the steps are still collected, but requiredCount keeps its previous
        // value.
        if (this.view == null) {
            return;
        }

        String title;
        int visibleCount = visibleSteps.size();
        // With no matching definition the title is a plural approver count and every visible step
        // is required.
        if (null == stepGroup) {
            title = AppConfig.getQuantityString(R.plurals.x_Approvers, visibleCount, visibleCount);
            requiredCount = visibleCount;
        } else {
            title = this.stepGroup.getGroupName();
            this.requiredCount = this.stepGroup.getAssigneeCount();
        }
        this.view.showHeader(stepNumber, title, requiredCount, visibleSteps.size());
    }

    private void refreshSummary() {
        int approveCount = 0;
        int declineCount = 0;
        int cancelCount = 0;
        boolean currentUserInvolved = false;
        for (Step assignee : visibleSteps) {
            switch (assignee.getStatus()) {
                case 10:
                case 0:

                    break;
                case 20:
                    approveCount++;
                    break;
                case 30:
                    declineCount++;
                    break;
                case 40:
                    cancelCount++;
                default:
                    break;
            }
            if (!currentUserInvolved && assignee.getAssignee().isMyself()) {
                currentUserInvolved = true;
            }
        }

        if (this.view == null) {
            return;
        }

        // declines and cancels leave too few assignees to reach the required count
        if (requiredCount + declineCount + cancelCount > visibleSteps.size()) {
            // Once every step has answered and the required count is out of reach, the group shows
            // as declined. Otherwise the message follows the transaction: completed, waiting for
            // groups after lastSequence, or in progress with approveCount of requiredCount.
            if (approveCount + declineCount + cancelCount >= visibleSteps.size()) {
                view.showDeclined(currentUserInvolved);
            } else {
                if (transaction.isCompleted()) {
                    view.showTransactionCompleted(currentUserInvolved);
                } else if (sequence > lastSequence) {
                    this.view.showWaiting(requiredCount, currentUserInvolved);
                } else {
                    this.view.showInProgress(approveCount, requiredCount);
                }
            }
        } else {
            // Approved only when the required count is met and no step is still pending; 2 of 3
            // approvals with one pending still shows in progress.
            if (approveCount >= requiredCount && declineCount + approveCount + cancelCount >= visibleSteps.size()) {
                view.showCompleted(requiredCount, currentUserInvolved);
            } else {
                if (transaction.isCompleted()) {
                    view.showTransactionCompleted(currentUserInvolved);
                } else {
                    if (sequence > lastSequence) {
                        this.view.showWaiting(requiredCount, currentUserInvolved);
                    } else {
                        view.showInProgress(approveCount, requiredCount);
                    }
                }
            }
        }
        // The assignee list is shown under whichever message was chosen.
        view.showSteps(visibleSteps);
    }

    @Override
    public void initialize(Void input) {
    }

    private final SubscriptionListener<BinderTransaction> listener = new SubscriptionListener<BinderTransaction>() {

        @Override
        public void onUpdated(Collection<BinderTransaction> items) {
            // Updates can arrive after cleanup has dropped the view; this check ignores them.
            if (view == null) {
                return;
            }
            // Each matching item triggers its own onTransactionUpdated call.
            for (BinderTransaction item : items) {
                // Check if the updated binder is current binder
                if (transaction.getBinderId().equals(item.getBinderId())) {
                    view.onTransactionUpdated();
                }
            }
        }

        @Override
        public void onCreated(Collection<BinderTransaction> items) {
        }

        @Override
        public void onDeleted(Collection<BinderTransaction> items) {
        }
    };
}
