/*
 * Wraps the steps that share one order number together with their optional group definition. The
 * constructor derives the group's state, approval count and whether the signed-in user is among
 * its assignees, once. Later reads return those cached values, so changes to the step list after
 * construction do not change the state until a new instance is built. The required approval count
 * comes from the definition, or from the number of steps when there is no definition or it asks
 * for zero.
 */
package com.belrazo.binder.ui.flow.transaction.action;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderStep.Step;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

public class StepGroup {

    StepGroup() {
    }

    public StepGroup(int sequence, BinderStep.StepGroup stepDefinition, List<Step> steps) {
        this.sequence = sequence;
        this.stepDefinition = stepDefinition;
        this.steps = steps;
        computeState();
    }

    private BinderStep.StepGroup stepDefinition;
    private List<Step> steps;
    private boolean currentUserInvolved = false;
    private int sequence;
    private int approvedCount = 0;
    // 10: in progress, 20: approved, 30: declined
    private int state = 10;

    /**
     * Null or empty steps leave the defaults: state 10, zero approvals and the user not involved.
     */
    private void computeState() {
        if (null == steps || steps.isEmpty())
            return;
        approvedCount = 0;
        int declineCount = 0;
        int cancelCount = 0;
        for (Step step : steps) {
            switch (step.getStatus()) {
                case 0:
                case 10:
                    break;
                case 20:
                    approvedCount++;
                    break;
                case 30:
                    declineCount++;
                    break;
                case 40:
                    cancelCount++;
                    break;
                default:
                    break;
            }
            if (step.getAssignee().isMyself())
                currentUserInvolved = true;
        }
        // A group is declined (30) only when declines plus cancels make the required count
        // unreachable and every step has answered. It is approved (20) only when the required
        // count is met and every step has answered. With 3 steps and 2 required, 2 declines and 1
        // approval give 2+2 > 3 with 3 answers, so 30. 2 approvals with 1 still pending give 2 ≤ 3
        // but only 2 answers, so 10.
        int requiredCount = getRequiredCount();
        if (declineCount + requiredCount + cancelCount > steps.size()){
            if(approvedCount + declineCount + cancelCount >= steps.size())
                state = 30;
            else
                state = 10;
        }else{
            if(approvedCount >= requiredCount && approvedCount + declineCount + cancelCount >= steps.size())
                state = 20;
            else
                state = 10;
        }
    }

    public int getState() {
        return state;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean hasMultipleSteps() {
        return null != steps && steps.size() > 1;
    }

    public String getTitle() {
        return stepDefinition != null ? stepDefinition.getGroupName()
                : AppConfig.getContext().getResources().getQuantityString(
                        R.plurals.x_Approvers, steps.size(), steps.size());
    }

    public Member getFirstStepUser() {
        if (steps != null && !steps.isEmpty())
            return steps.get(0).getAssignee();
        return null;
    }

    public List<Contact> getUsers() {
        if (null != steps && !steps.isEmpty()) {
            List<Contact> users = new ArrayList<>();
            for (Step step : steps) {
                users.add(step.getAssignee());
            }
            return users;
        }
        return null;
    }

    public boolean isCompleted(){
        return state == 20;
    }

    public boolean isCanceled(){
        return state == 30;
    }

    public int getApprovedCount(){
        return approvedCount;
    }

    public int getRequiredCount() {
        int requiredCount = this.stepDefinition != null ? this.stepDefinition.getAssigneeCount() : 0;
        // A missing definition or an assignee count of zero means every step must approve.
        if (requiredCount == 0 && null != steps) {
            requiredCount = steps.size();
        }
        return requiredCount;
    }

    public List<Step> getSteps() {
        return steps;
    }

    public boolean isCurrentUserInvolved() {
        return currentUserInvolved;
    }

    public Step findCurrentUserStep(){
        if(null != steps && !steps.isEmpty()){
            for (Step step : steps) {
                if(step.getAssignee().isMyself())
                    return step;
            }
        }
        return null;
    }
}
