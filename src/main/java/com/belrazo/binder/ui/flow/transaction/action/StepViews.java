/*
 * Builds the step overview rows of a transaction. buildStepGroups turns the flat step list into
 * StepGroup objects, one per order number, and getLayoutMode classifies the resulting list.
 * addStepView then inflates and fills one row per group. It picks layout, avatar, label colours
 * and progress bar from the layout mode, the group's computed state, the transaction's status and
 * whether the group is the current one. Multi-step rows open StepGroupFragment on tap, and the two
 * styleLabel helpers colour the status labels.
 */
package com.belrazo.binder.ui.flow.transaction.action;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderStep.Step;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXGroupStepsProgressView;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StepViews {
    public static List<StepGroup> buildStepGroups(List<BinderStep.StepGroup> stepGroups, List<Step> assignees) {
        List<StepGroup> groups = new ArrayList<>();
        List<Step> steps = new ArrayList<>();
        steps.addAll(assignees);
        // Order numbers are kept in the order they first appear, and the map gathers every step
        // with that number even when those steps are not adjacent. Steps with orders 2, 1, 2 give
        // a group for 2 with two steps, then a group for 1 with one step; the result is not sorted
        // numerically.
        ArrayList<String> stepOrderNos = new ArrayList<>();
        HashMap<String, List<Step>> stepGroupOrderMap = new HashMap<>();
        for (Step step : steps) {
            int no = step.getOrderNumber();
            String noStr = String.valueOf(no);
            if (stepGroupOrderMap.containsKey(noStr)) {
                List<Step> ls = stepGroupOrderMap.get(noStr);
                ls.add(step);
            } else {
                List<Step> ls = new ArrayList<>();
                ls.add(step);
                stepGroupOrderMap.put(noStr, ls);
                stepOrderNos.add(noStr);
            }
        }
        // Each order number is matched to the definition with the same order number. With no
        // definition list or no match, the StepGroup falls back to counting its steps for its
        // title and required count.
        for (String stepOrderNo : stepOrderNos) {
            BinderStep.StepGroup matchStepGroup = null;
            if (stepGroups != null) {
                for (BinderStep.StepGroup stepGroup : stepGroups) {
                    if (TextUtils.equals(String.valueOf(stepGroup.getOrderNumber()), stepOrderNo)) {
                        matchStepGroup = stepGroup;
                        break;
                    }
                }
            }
            StepGroup group = new StepGroup(Integer.valueOf(stepOrderNo), matchStepGroup, stepGroupOrderMap.get(stepOrderNo));
            groups.add(group);
        }
        return groups;
    }

    /**
     * Returns 0 without groups, 1 for a single group, 2 when every group has several steps,
     * 3 when every group has one step and 4 otherwise.
     */
    public static int getLayoutMode(List<StepGroup> groups) {
        if (null == groups || groups.isEmpty())
            return 0;
        if (groups.size() == 1)
            return 1;
        int sequenceModelCnt = 0;
        int parallelModelCnt = 0;

        // A group with exactly one step counts as sequential; any other size counts as parallel.
        for (StepGroup group : groups) {
            if (group.getSteps().size() == 1) {
                sequenceModelCnt++;
            } else {
                parallelModelCnt++;
            }
        }

        if (sequenceModelCnt == groups.size()) {
            return 3;
        } else if (parallelModelCnt == groups.size()) {
            return 2;
        } else {
            return 4;
        }
    }

    /**
     * Inflates one row for stepGroup and appends it to container, and does nothing when container
     * is null. currentStepOrderNo marks the group now in progress, sequenceNumber is the number
     * shown in the row, and layoutMode is a value from getLayoutMode.
     */
    public static void addStepView(final Context context, ViewGroup container, final BinderStep transaction, final StepGroup stepGroup, final int currentStepOrderNo, int sequenceNumber, int groupSize, int layoutMode) {
        if (null == container) {
            return;
        }
        View view;
        // With a single group, the in-progress layout is used while its state is below 20, with
        // the index hidden; otherwise the finished layout is used without an order number. In
        // other modes only the group whose sequence equals currentStepOrderNo gets the in-progress
        // layout.
        if (layoutMode == 1) {
            if (stepGroup.getState() < 20) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_in_progress_v3, null, false);
                view.findViewById(R.id.layout_index).setVisibility(View.GONE);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_v3, null, false);
                view.findViewById(R.id.tv_order_num).setVisibility(View.GONE);
            }
        } else {
            if (currentStepOrderNo == stepGroup.getSequence()) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_in_progress_v3, null, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.layout_transaction_step_item_v3, null, false);
            }
        }
        TextView tvOrderNum = (TextView) view.findViewById(R.id.tv_order_num);
        MXCoverView ivAvatar = (MXCoverView) view.findViewById(R.id.iv_avatar);
        TextView tvAssignName = (TextView) view.findViewById(R.id.tv_assign_name);
        TextView tvStateTips = (TextView) view.findViewById(R.id.trans_step_label);
        ImageView rightArrow = (ImageView) view.findViewById(R.id.iv_right);
        TextView tvYou = (TextView) view.findViewById(R.id.tv_you);
        MXGroupStepsProgressView progressView = (MXGroupStepsProgressView) view.findViewById(R.id.trans_group_step_progress);

        // transaction status 30: completed, 40: canceled, 50: expired
        if (layoutMode == 1) {
            tvAssignName.setText(UserNameUtil.getDisplayName(stepGroup.getFirstStepUser()));
            ivAvatar.setVisibility(View.VISIBLE);
            CoverAvatars.showPeerCover(ivAvatar, stepGroup.getFirstStepUser(), false);
            String tips;
            int txtColor;
            // The single-group label checks the group's own result first and only then the
            // transaction status, falling back to In Progress in the branding primary colour.
            // Finished states get a tinted label; stopped ones get grey text on a solid light grey
            // fill.
            if (stepGroup.getState() == 20) {
                tips = AppConfig.getString(R.string.Completed);
                txtColor = AppConfig.getColor(R.color.mxGreen);
                styleLabel(tvStateTips, tips, txtColor);
            } else if (stepGroup.getState() == 30) {
                tips = AppConfig.getString(R.string.CANCELED);
                int bgColor = AppConfig.getColor(R.color.mxGrey08);
                txtColor = AppConfig.getColor(R.color.mxGrey40);
                styleLabel(tvStateTips, tips, txtColor, bgColor);
            } else {
                if (transaction.getStatus() == 30) {
                    tips = AppConfig.getString(R.string.Completed);
                    txtColor = AppConfig.getColor(R.color.mxGreen);
                    styleLabel(tvStateTips, tips, txtColor);
                } else if (transaction.getStatus() == 50) {
                    tips = AppConfig.getString(R.string.Expired);
                    txtColor = AppConfig.getColor(R.color.mxGrey40);
                    int bgColor = AppConfig.getColor(R.color.mxGrey08);
                    styleLabel(tvStateTips, tips, txtColor, bgColor);
                } else if (transaction.getStatus() == 40) {
                    tips = AppConfig.getString(R.string.CANCELED);
                    int bgColor = AppConfig.getColor(R.color.mxGrey08);
                    txtColor = AppConfig.getColor(R.color.mxGrey40);
                    styleLabel(tvStateTips, tips, txtColor, bgColor);
                } else {
                    tips = AppConfig.getString(R.string.In_Progress);
                    txtColor = BrandingManager.getInstance().getPrimaryColor();
                    styleLabel(tvStateTips, tips, txtColor);
                }
            }
            // In single-group mode the arrow and progress bar are hidden; the null checks cover
            // layouts that lack these views.
            if (rightArrow != null) {
                rightArrow.setVisibility(View.GONE);
            }
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
        } else {
            // Mode 2 means every group has several steps, so the per-row avatar is hidden; other
            // modes show it.
            if (layoutMode == 2) {
                if (ivAvatar != null) {
                    ivAvatar.setVisibility(View.GONE);
                }
            } else {
                if (ivAvatar != null) {
                    ivAvatar.setVisibility(View.VISIBLE);
                }
            }
            tvOrderNum.setText(String.valueOf(sequenceNumber));
            // Multi-step rows show a group cover, the group title and an arrow, and report
            // progress either as a bar or as a text label. stateTips stays empty for completed,
            // current and waiting groups, which selects the bar.
            if (stepGroup.hasMultipleSteps()) {
                CoverAvatars.showGroupCover(ivAvatar, stepGroup.getUsers());
                tvAssignName.setText(stepGroup.getTitle());
                rightArrow.setVisibility(View.VISIBLE);
                String stateTips = "";
                int txtColor = 0;
                int bckColor = 0;
                int approvedSteps = stepGroup.getApprovedCount();
                if (stepGroup.isCompleted()) {
                    // A completed group's bar gets state 100, as does the bar of a completed
                    // transaction below.
                    txtColor = context.getResources().getColor(R.color.mxGreen);
                    if (progressView != null) {
                        progressView.setState(100);
                    }
                } else if (stepGroup.isCanceled()) {
                    stateTips = context.getString(R.string.Declined);
                    txtColor = context.getResources().getColor(R.color.mxRed);
                } else if (transaction.getStatus() == 30) {
                    txtColor = context.getResources().getColor(R.color.mxGreen);
                    if (progressView != null) {
                        progressView.setState(100);
                    }
                    // A completed transaction fills the bar even if this group's own approvals
                    // fall short: 1 approval of 3 required is shown as 3 of 3.
                    approvedSteps = stepGroup.getRequiredCount();
                } else if (transaction.getStatus() == 50) {
                    stateTips = context.getString(R.string.Expired);
                    txtColor = context.getResources().getColor(R.color.color_transaction_disable);
                    bckColor = context.getResources().getColor(R.color.mxGrey08);
                } else if (transaction.getStatus() == 40) {
                    stateTips = context.getString(R.string.Canceled);
                    txtColor = context.getResources().getColor(R.color.color_transaction_disable);
                    bckColor = context.getResources().getColor(R.color.mxGrey08);
                } else {
                    // In an open transaction, a group other than the current one is tinted grey,
                    // and the current group's bar gets state 200.
                    if (currentStepOrderNo != stepGroup.getSequence()) {
                        txtColor = context.getResources().getColor(R.color.mxGrey40);
                        bckColor = context.getResources().getColor(R.color.mxGrey08);
                    } else {
                        if (progressView != null) {
                            progressView.setState(200);
                        }
                    }
                }
                if (TextUtils.isEmpty(stateTips)) {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setProgress(approvedSteps, stepGroup.getRequiredCount());
                    }
                } else {
                    if (tvStateTips != null) {
                        tvStateTips.setVisibility(View.VISIBLE);
                        tvStateTips.setText(stateTips);
                        if (bckColor == 0) {
                            styleLabel(tvStateTips, stateTips, txtColor);
                        } else {
                            styleLabel(tvStateTips, stateTips, txtColor, bckColor);
                        }
                    }
                }
                // The yellow You marker appears for groups the signed-in user belongs to, except
                // when the bar was given state 200 above. Its background is multiplied by the
                // yellow and set to alpha 26 of 255.
                if (stepGroup.isCurrentUserInvolved() && progressView.getState() != 200) {
                    if (tvYou != null) {
                        tvYou.setVisibility(View.VISIBLE);
                        int color = context.getResources().getColor(R.color.mxDarkYellow);
                        Drawable drawable = tvYou.getBackground();
                        drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                        drawable.setAlpha(26);
                    }
                }
                // A tap opens StepGroupFragment in a container activity, passing the transaction,
                // this group's order number and the current order number.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = StepGroupFragment.newArguments(transaction, stepGroup.getSequence(), currentStepOrderNo);
                        ViewUtils2.showFragment(context, ActivityRouter.getContainerActivity(8), StepGroupFragment.class.getName(), bundle, StepGroupFragment.class.getSimpleName());
                    }
                });
            } else {
                // Single-step rows show the assignee's own avatar and name with a text label, and
                // the arrow is hidden.
                CoverAvatars.showPeerCover(ivAvatar, stepGroup.getFirstStepUser(), false);
                tvAssignName.setText(UserNameUtil.getDisplayName(stepGroup.getFirstStepUser()));
                int txtColor = 0;
                int bckColor = 0;
                String tips = "";
                if (stepGroup.isCompleted()) {
                    tips = context.getString(R.string.Completed);
                    txtColor = context.getResources().getColor(R.color.mxGreen);
                } else if (stepGroup.isCanceled()) {
                    tips = context.getString(R.string.Declined);
                    txtColor = context.getResources().getColor(R.color.mxRed);
                } else if (transaction.getStatus() == 30) {
                    tips = context.getString(R.string.Completed);
                    txtColor = context.getResources().getColor(R.color.mxGreen);
                } else if (transaction.getStatus() == 50) {
                    tips = context.getString(R.string.Expired);
                    txtColor = context.getResources().getColor(R.color.color_transaction_disable);
                    bckColor = context.getResources().getColor(R.color.mxGrey08);
                } else if (transaction.getStatus() == 40) {
                    tips = context.getString(R.string.Canceled);
                    txtColor = context.getResources().getColor(R.color.color_transaction_disable);
                    bckColor = context.getResources().getColor(R.color.mxGrey08);
                } else {
                    // In an open transaction the current group reads In Progress in the branding
                    // colour with its name darkened; any other group reads Waiting in grey on a
                    // grey fill.
                    if (currentStepOrderNo == stepGroup.getSequence()) {
                        tips = context.getString(R.string.In_Progress);
                        txtColor = BrandingManager.getInstance().getPrimaryColor();
                        tvAssignName.setTextColor(context.getResources().getColor(R.color.mxGrey90));
                    } else {
                        tips = context.getString(R.string.Waiting);
                        txtColor = context.getResources().getColor(R.color.mxGrey40);
                        bckColor = context.getResources().getColor(R.color.mxGrey08);
                    }
                }
                if (tvStateTips != null) {
                    // A zero background keeps the label's drawable tinted by the text colour;
                    // otherwise the label gets a solid fill.
                    if (bckColor == 0) {
                        styleLabel(tvStateTips, tips, txtColor);
                    } else {
                        styleLabel(tvStateTips, tips, txtColor, bckColor);
                    }
                }
                rightArrow.setVisibility(View.GONE);
            }
        }
        container.addView(view);
    }

    /**
     * Tints the label's existing background with the text colour using MULTIPLY and alpha 25 of
     * 255, giving a faint version of that colour. The background must be a GradientDrawable, or
     * the cast throws ClassCastException.
     */
    private static void styleLabel(TextView target, String tips, int txtColor) {
        if (target == null) {
            return;
        }
        target.setVisibility(View.VISIBLE);
        target.setText(tips);
        target.setTextColor(txtColor);
        Drawable drawable = target.getBackground();
        GradientDrawable myGrad = (GradientDrawable) drawable;
        myGrad.setColorFilter(txtColor, PorterDuff.Mode.MULTIPLY);
        myGrad.setAlpha(25);
    }

    private static void styleLabel(TextView target, String tips, int txtColor, int bckColor) {
        if (target == null) {
            return;
        }
        target.setVisibility(View.VISIBLE);
        target.setText(tips);
        target.setTextColor(txtColor);
        // mutate gives this view its own drawable state, so setting the solid fill does not change
        // other views inflated from the same background resource.
        Drawable drawable = target.getBackground().mutate();
        GradientDrawable myGrad = (GradientDrawable) drawable;
        myGrad.setColor(bckColor);
    }
}
