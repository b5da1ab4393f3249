/*
 * Binds a list of contact members to rows that show a formatted name, an email and one action
 * button whose look and behaviour depend on a mode fixed at construction. In init mode the button
 * is branded and opens an invite screen for that member; in pending mode it shows a grey checkmark
 * and does nothing on click. Rows change only through updateItems, which copies the given list and
 * redraws everything.
 */
package com.belrazo.mepsdk.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.ui.branding.widget.BrandingWithAlphaBgImageView;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.provision.InviteExternalActivity;

import java.util.ArrayList;
import java.util.List;

public class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder> {

    /**
     * Mode values passed to the constructor; they are compared with the field below and never
     * returned from getItemViewType, so RecyclerView sees a single view type.
     */
    public final static int TYPE_PENDING = 101;
    public final static int TYPE_INIT = 100;

    private Context context;
    private List<ContactMember> items = new ArrayList<>();

    /**
     * Applies to every row of this adapter; the viewType parameter of onCreateViewHolder is
     * ignored and one layout serves both modes.
     */
    private int viewType = TYPE_INIT;

    public InvitationAdapter(Context context, int viewType) {
        this.context = context;
        this.viewType = viewType;
    }

    @Override
    public InvitationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.mep_invitation_item, parent, false);
        final InvitationViewHolder holder = new InvitationViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(InvitationViewHolder vh, int position) {
        final ContactMember member = items.get(position);
        vh.titleView.setText(ContactNameFormatter.format(member));
        vh.infoView.setText(member.getEmail());
        // Each branch sets every button property, because a recycled holder keeps whatever the
        // previous bind left on it.
        if (viewType == TYPE_INIT) {
            vh.actionView.setEnableBrandingBg(true);
            vh.actionView.setEnableBrandingIcon(true);
            vh.actionView.setBackgroundAlpha(51);
            vh.actionView.setImageResource(R.drawable.mep_ic_create);
            Drawable bg = context.getResources().getDrawable(R.drawable.invitations_check_bg);
            vh.actionView.setBackgroundDrawable(bg);
            vh.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (member != null) {
                        // The listener captures the member bound at this moment, so a click opens
                        // the invite for the row as it was last bound.
                        Intent intent = InviteExternalActivity.createInviteIntent(context, member);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            Drawable checkmark = context.getResources().getDrawable(R.drawable.mep_ic_checkmark);
            // setTint exists only from API 21, so on older devices the checkmark keeps its own
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkmark.setTint(context.getResources().getColor(R.color.mxGrey40));
            }
            vh.actionView.setEnableBrandingBg(false);
            vh.actionView.setEnableBrandingIcon(false);
            vh.actionView.setImageDrawable(checkmark);
            Drawable bg = context.getResources().getDrawable(R.drawable.invitations_check_bg);
            vh.actionView.setBackgroundDrawable(bg);
            vh.actionView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Copies the elements into the adapter's own list instead of keeping the caller's list, so the
     * caller may clear or refill its list afterwards without changing the rows; the presenter does
     * exactly that at the start of its next load.
     */
    public void updateItems(List<ContactMember> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    class InvitationViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView infoView;
        public BrandingWithAlphaBgImageView actionView;

        public InvitationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            infoView = (TextView) itemView.findViewById(R.id.tv_info);
            actionView = (BrandingWithAlphaBgImageView) itemView.findViewById(R.id.btn_action);
        }
    }

}
