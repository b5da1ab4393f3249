package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.flow.transaction.action.TransactionActionProcessor;
import com.belrazo.cards.CardsFactory;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.TransactionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Presentation for Actions Layout
 */
public class ActionsAdapter extends RecyclerView.Adapter {

    private Context context;
    private boolean selectable = false;
    private SelectionListener listener;
    private List<BinderTransaction> items;
    // selected items
    private List<BinderTransaction> selectedItems = new ArrayList<>();

    /**
     * Newest updated time first, using comparisons rather than subtraction so long values cannot
     * overflow. For example, times 100, 300, 200 sort to 300, 200, 100. Equal times keep their
     * order because Collections.sort is stable.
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

    public ActionsAdapter(Context context, SelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public ActionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mep_transaction_actions_item, parent, false);
        return new ActionViewHolder(view);
    }

    public void bindItem(final ActionViewHolder h, int position) {
        BinderTransaction item = items.get(position);
        String view_data = item.getListView();
        View card_view = CardsFactory.createItemView(context, view_data, true, null);
        // Recycled holders already hold a card, so the old one is removed before the new one is
        // added.
        h.cardRoot.removeAllViews();
        h.cardRoot.addView(card_view);

        h.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The click handlers read the position back from this tag. It is correct only while the
        // list is unchanged since this bind.
        h.checkBox.setTag(position);
        if (selectable) {
            // Items whose pending step is already being processed are disabled and shown
            // unchecked, even if they are in selectedItems.
            if (TransactionActionProcessor.getInstance().isPending(item, TransactionUtils.findMyPendingStep(item))) {
                h.itemView.setEnabled(false);
                h.checkBox.setEnabled(false);
                h.checkBox.setChecked(false);
            } else {
                h.itemView.setEnabled(true);
                h.checkBox.setEnabled(true);
                if (selectedItems.contains(item)) {
                    h.checkBox.setChecked(true);
                } else {
                    h.checkBox.setChecked(false);
                }
            }
        }

        // No notifyItemChanged here, because the CheckBox toggles its own checked state on click.
        h.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                BinderTransaction item = items.get(pos);
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            }
        });
        if (h.unreadView != null) {
            // The unread marker shows when the transaction was not accessed since its update.
            h.unreadView.setVisibility(item.isAccessedSinceUpdate() ? View.GONE : View.VISIBLE);
            h.unreadView.getBackground().setColorFilter(BrandingManager.getInstance().getThemeColor(), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        h.itemView.setTag(position);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                BinderTransaction item = items.get(position);
                // In selectable mode, a row click toggles selection and rebinds the row so the
                // checkbox follows. Otherwise the click opens the transaction.
                if (selectable) {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                    } else {
                        selectedItems.add(item);
                    }
                    if (listener != null) {
                        listener.onSelectionChanged();
                    }
                    // refresh item
                    notifyItemChanged(position);
                } else {
                    TransactionUtils.openTransaction(context, item);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItems(List<BinderTransaction> ts) {
        // The caller's list is sorted in place, so it must be mutable and its order changes. The
        // current selection is kept.
        items = ts;
        sortItems();
        notifyDataSetChanged();
    }

    private void sortItems() {
        Collections.sort(items, timeComparator);
    }

    /**
     * Selects every item, including those being processed; getSelectedItems drops those later. No
     * notify is issued, so checkboxes change only when rows are next bound.
     */
    public void selectAll() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.clear();
        if (items != null) {
            selectedItems.addAll(items);
        }
    }

    public void clearSelection() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        selectedItems.clear();
    }

    /**
     * Get the selected transactions on which current action can be applied
     *
     * @return items
     */
    public List<BinderTransaction> getSelectedItems() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }

        // Items being processed at call time are excluded, while selectedItems itself is left
        // unchanged.
        List<BinderTransaction> result = new ArrayList<>();
        for (BinderTransaction tx : selectedItems) {
            if (TransactionActionProcessor.getInstance().isPending(tx, TransactionUtils.findMyPendingStep(tx))) {
                continue;
            }
            result.add(tx);
        }

        return result;
    }

    /**
     * Counts the items not being processed. For example, 5 items with 2 in progress give 3.
     */
    public int getSelectableCount() {
        if (items == null) {
            return 0;
        }
        // Only count those transactions can be approved
        List<BinderTransaction> tmp = new ArrayList<>();
        for (BinderTransaction tx : items) {
            BinderStep.Step step = TransactionUtils.findMyPendingStep(tx);
            if (TransactionActionProcessor.getInstance().isPending(tx, step)) {
                continue;
            }
            tmp.add(tx);
        }
        return tmp.size();
    }

    /**
     * Called after every toggle, from either the checkbox or the row.
     */
    interface SelectionListener {
        void onSelectionChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ActionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class ActionViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private LinearLayout cardRoot;
        private View unreadView;

        public ActionViewHolder(View root) {
            super(root);
            checkBox = (CheckBox) root.findViewById(R.id.checkbox);
            cardRoot = (LinearLayout) root.findViewById(R.id.layout_card_root);
            unreadView = root.findViewById(R.id.view_unread);
        }
    }

}
