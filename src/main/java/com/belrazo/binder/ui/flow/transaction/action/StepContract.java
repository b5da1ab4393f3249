package com.belrazo.binder.ui.flow.transaction.action;

import com.belrazo.binder.model.entity.BinderStep.Step;

import java.util.List;

/**
 * Contract between the screen of one step group (the approvers of one order number) and its
 * presenter.
 */
interface StepContract {

    interface View {
        /**
         * @param stepNumber the group's place among the groups, from 1
         */
        void showHeader(int stepNumber, String title, int requiredCount, int stepCount);

        void showDeclined(boolean currentUserInvolved);

        void showTransactionCompleted(boolean currentUserInvolved);

        void showWaiting(int requiredCount, boolean currentUserInvolved);

        void showInProgress(int approvedCount, int requiredCount);

        void showCompleted(int requiredCount, boolean currentUserInvolved);

        void showSteps(List<Step> steps);

        void onTransactionUpdated();
    }

    interface Presenter extends com.belrazo.binder.ui.base.Presenter<View, Void> {
        void destroy();
    }
}
