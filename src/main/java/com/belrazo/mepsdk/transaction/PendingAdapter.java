package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.cards.CardsFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presentation for Pending Layout
 */

public class PendingAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<BinderTransaction> items;
    private boolean readOnly = false;

    /**
     * Newest updated time first. For example, 100, 300, 200 sort to 300, 200, 100, and equal times
     * keep their order.
     */
    private final Comparator<BinderTransaction> timeComparator = new Comparator<BinderTransaction>() {
        @Override
        public int compare(BinderTransaction lhs, BinderTransaction rhs) {
            return compareByTime(lhs, rhs);
        }

        public int compareByTime(BinderTransaction lhs, BinderTransaction rhs) {
            long lu = lhs.getUpdatedTime();
            long ru = rhs.getUpdatedTime();
            if (lu > ru) {
                return -1;
            } else if (lu == ru) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    public PendingAdapter(Context context) {
        this.context = context;
    }

    /**
     * Existing rows are not rebound. Their cards keep the old setting, while clicks read the field
     * at click time.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public PendingViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_transaction_pending_item, parent, false);
        return new PendingViewHolder(view);
    }

    public void bindItem(PendingViewHolder h, int position) {
        BinderTransaction item = items.get(position);
        String view_data = item.getListView();
        // The card is built with the inverse of readOnly.
        View card_view = CardsFactory.createItemView(context, view_data, !readOnly, null);
        // A recycled holder's old card is removed before the new card is added.
        h.cardRoot.removeAllViews();
        h.cardRoot.addView(card_view);

        if (h.unreadView != null) {
            h.unreadView.setVisibility(item.isAccessedSinceUpdate() ? View.GONE : View.VISIBLE);
            h.unreadView.getBackground().setColorFilter(BrandingManager.getInstance().getThemeColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // The click handler reads the position back from this tag. It is valid only until the list
        // changes without a rebind.
        h.itemView.setTag(position);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In read-only mode, row clicks are ignored.
                if (readOnly) {
                    // read only
                    return;
                }
                int position = (int) v.getTag();
                BinderTransaction item = items.get(position);
                TransactionUtils.openTransaction(context, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return items != null ? items.size() : 0;
    }

    public void setItems(List<BinderTransaction> ts) {
        // The passed list is sorted in place, so it must be mutable and the caller sees the new
        // order.
        this.items = ts;
        sortItems();
        notifyDataSetChanged();
    }

    private void sortItems() {
        Collections.sort(items, timeComparator);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PendingViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class PendingViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cardRoot;
        private View unreadView;

        public PendingViewHolder(View root) {
            super(root);
            cardRoot = (LinearLayout) root.findViewById(R.id.layout_card_root);
            unreadView = root.findViewById(R.id.view_unread);
        }
    }

}
