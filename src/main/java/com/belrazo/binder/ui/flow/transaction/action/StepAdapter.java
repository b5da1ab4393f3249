/*
 * Binds each assignee of one step group to a list row showing avatar, display name, a subtitle and
 * an approve or decline icon. The owner feeds data through setSteps, which copies the steps into
 * the adapter's own list and redraws every row. RecyclerView then calls onCreateViewHolder and
 * onBindViewHolder, which hand off to createHolder and bindHolder. StepViewHolder caches the row's
 * four views so binding does no lookups.
 */
package com.belrazo.binder.ui.flow.transaction.action;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderStep.Step;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.common.framework.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Lists the assignees of a step group's steps together with their approval state.
 */
final class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {

    /**
     * Only setSteps replaces the contents of this list, so changes to the caller's collection show
     * only after another setSteps call.
     */
    private final ArrayList<Step> steps = new ArrayList<Step>();

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public StepViewHolder createHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params and leaves attaching the view to RecyclerView.
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_transaction_group_steps_item, parent, false);
        return new StepViewHolder(view);
    }

    public void bindHolder(StepViewHolder holder, int position) {
        Step assignee = steps.get(position);
        Contact user = assignee.getAssignee();
        // The subtitle prefers the contact's title, then its email, and shows a dash when both are
        // empty.
        String userEmail = user.getTitle();
        if (TextUtils.isEmpty(userEmail)) {
            userEmail = user.getEmail();
            if (TextUtils.isEmpty(userEmail)) {
                userEmail = "-";
            }
        }
        int status = assignee.getStatus();

        CoverAvatars.showPeerCover(holder.avatar, assignee.getAssignee(), false);
        holder.titleView.setText(UserNameUtil.getDisplayName(user));
        holder.subtitleView.setText(userEmail);
        // 20: approved, 30: declined
        if (20 == status) {
            holder.actionIcon.setImageResource(R.drawable.ic_checkmark);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else if (30 == status) {
            holder.actionIcon.setImageResource(R.drawable.ic_closemark);
            holder.actionIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a result
            // line up, and it hides an icon left visible by the recycled row's previous binding.
            holder.actionIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    void setSteps(Collection<Step> steps) {
        this.steps.clear();
        this.steps.addAll(steps);
        notifyDataSetChanged();
    }

    static class StepViewHolder extends RecyclerView.ViewHolder {

        final MXCoverView avatar;

        final ImageView actionIcon;

        final TextView titleView;

        final TextView subtitleView;

        StepViewHolder(View itemView) {
            super(itemView);
            avatar = (MXCoverView) itemView.findViewById(R.id.step_assignee_avatar);
            titleView = (TextView) itemView.findViewById(R.id.step_assignee_title);
            subtitleView = (TextView) itemView.findViewById(R.id.step_assignee_subtitle);
            actionIcon = (ImageView) itemView.findViewById(R.id.step_assignee_action);
        }
    }
}
