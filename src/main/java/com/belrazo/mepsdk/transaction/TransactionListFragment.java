/*
 * Shows the transactions needing action and the pending ones, with filter chips, a toolbar menu
 * and an edit mode for selecting and approving action-required items. An ApprovalListPresenter is
 * created in onCreate, and the fragment attaches itself once the views exist; the presenter then
 * calls showActionRequired, showPending or showEmptyState. Filter toggles and approvals go back to
 * the presenter, while search, filter, closed-transaction clicks and the totals panel height go to
 * an optional listener. Edit mode is one flag: refreshEditMode swaps the toolbar and menu, makes
 * rows selectable, shows the per-currency totals and recomputes them through onSelectionChanged.
 */
package com.belrazo.mepsdk.transaction;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionListFragment extends BaseFragment<TransactionContract.TransactionListPresenter>
        implements View.OnClickListener,
        TransactionFilterAdapter.FilterListener,
        TransactionContract.TransactionListView,
        ActionsAdapter.SelectionListener {

    public static final String TAG = "TransactionListFragment";

    private TransactionFilterAdapter filterAdapter;
    private ActionsAdapter actionRequiredAdapter;
    private PendingAdapter pendingAdapter;
    private TotalAdapter totalAdapter;

    private RecyclerView totalList;
    private RecyclerView filterList;
    private EmptyRecyclerView actionRequiredList;
    private EmptyRecyclerView pendingList;
    private TextView actionRequiredCountView;
    private TextView pendingCountView;

    private Toolbar toolbar;
    private View totalLayout;
    private View actionRequiredRoot;
    private View pendingRoot;
    private View filterEmptyView;
    private View actionRequiredEmptyView;
    private View pendingEmptyView;
    private TextView pendingTitleView;
    private TextView pendingInfoView;

    private MenuItem searchItem;
    private MenuItem filterItem;
    private MenuItem editItem;
    private MenuItem selectItem;
    private BrandingBgButton approveButton;

    private boolean editMode = false;
    /**
     * True means the select menu item selects all on its next tap. onSelectionChanged sets it
     * false once every selectable item is selected, so the next tap clears the selection.
     */
    private boolean selectAllChecked = true;
    /**
     * The most currency rows the totals list shows before its height is fixed to that many rows.
     */
    private int maxVisibleTotalItems = 5;

    /**
     * Captured when the menu is created and restored when edit mode ends, because edit mode
     * replaces it with a close icon.
     */
    private Drawable navigationIcon;

    /**
     * Optional. Every use is null-checked, so without a listener, search, filter,
     * closed-transaction clicks and height reports do nothing.
     */
    private TransactionListListener listener = null;

    public interface TransactionListListener {

        void onSearchClicked();

        void onFilterClicked(List<ActionFilter> items);

        void onClosedTransactionsClicked();

        /**
         * Receives the totals panel height in pixels, or 0 when the panel is not shown.
         */
        void onTotalHeightChanged(int height);
    }

    public void setListener(TransactionListListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionRequiredAdapter = new ActionsAdapter(getActivity(), this);
        pendingAdapter = new PendingAdapter(getActivity());
        filterAdapter = new TransactionFilterAdapter(getActivity(), this);
        totalAdapter = new TotalAdapter(getActivity());

        // Created and initialized here, but attached only in onViewCreated once the views its
        // callbacks update exist.
        presenter = new ApprovalListPresenter();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_list, viewGroup, false);
        return mRootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // toolbar
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu is requested only when the activity provides an action bar.
                setHasOptionsMenu(true);
            }
        }

        // filter recycler list view
        filterList = (RecyclerView) view.findViewById(R.id.recyclerView_filter);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);


        // action required recycler list view
        actionRequiredCountView = (TextView) view.findViewById(R.id.tv_action_required_count);

        actionRequiredList = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_action_required);
        actionRequiredEmptyView = view.findViewById(R.id.layout_action_required_empty);
        actionRequiredList.setEmptyView(actionRequiredEmptyView);
        actionRequiredList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        actionRequiredList.setAdapter(actionRequiredAdapter);


        // pendings recycler list view
        pendingTitleView = (TextView) view.findViewById(R.id.tv_pending);
        pendingInfoView = (TextView) view.findViewById(R.id.tv_pending_info);
        pendingCountView = (TextView) view.findViewById(R.id.tv_pending_count);

        pendingList = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_pending);
        pendingEmptyView = view.findViewById(R.id.layout_pending_empty);
        pendingList.setEmptyView(pendingEmptyView);
        pendingList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        pendingList.setAdapter(pendingAdapter);


        // total recycler view
        totalList = (RecyclerView) view.findViewById(R.id.recyclerView_total);
        totalList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        totalList.setAdapter(totalAdapter);

        approveButton = (BrandingBgButton) view.findViewById(R.id.btn_approve);
        approveButton.setOnClickListener(this);

        // layout
        totalLayout = view.findViewById(R.id.layout_edit_total);
        actionRequiredRoot = view.findViewById(R.id.layout_action_required_root);
        pendingRoot = view.findViewById(R.id.layout_pending_root);
        filterEmptyView = view.findViewById(R.id.layout_filter_result_zero);
        View closedTransLayout = view.findViewById(R.id.layout_closed_transactions);
        closedTransLayout.setOnClickListener(this);

        // Reports the totals panel height every time that panel is laid out again.
        setupLayoutListener();

        if (presenter != null) {
            presenter.attachView(this);
        }
        
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps repeated menu creation from adding the items twice.
        menu.clear();
        inflater.inflate(R.menu.menu_transactions_list, menu);

        searchItem = menu.findItem(R.id.menu_transaction_search);

        filterItem = menu.findItem(R.id.menu_transaction_filter);

        editItem = menu.findItem(R.id.menu_transaction_edit);
        editItem.setVisible(true);

        selectItem = menu.findItem(R.id.menu_edit_select);
        selectItem.setVisible(false);

        navigationIcon = toolbar.getNavigationIcon();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_transaction_edit) {
            editMode = !editMode;
            refreshEditMode();
        } else if (id == R.id.menu_transaction_filter) {
            if (listener != null) {
                listener.onFilterClicked(filterAdapter.getSelectedFilters());
            }
        } else if (id == R.id.menu_transaction_search) {
            if (listener != null) {
                listener.onSearchClicked();
            }
        } else if (id == R.id.menu_edit_select) {
            if (actionRequiredAdapter != null) {
                if (selectAllChecked) {
                    actionRequiredAdapter.selectAll();
                } else {
                    actionRequiredAdapter.clearSelection();
                }
                // The adapter is redrawn so the checkboxes match, and then onSelectionChanged
                // recomputes the totals, icon and title.
                actionRequiredAdapter.notifyDataSetChanged();
            }
            onSelectionChanged();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_approve) {
            // The selected items are copied before the selection is cleared, and refreshEditMode
            // redraws the screen with nothing selected. Only then is the copy handed to the
            // presenter.
            editMode = false;
            List<BinderTransaction> items = new ArrayList<>();
            if (actionRequiredAdapter != null) {
                items.addAll(actionRequiredAdapter.getSelectedItems());
                actionRequiredAdapter.clearSelection();
            }
            refreshEditMode();
            if (presenter != null) {
                presenter.approveTransactions(items);
            }
        } else if (id == R.id.layout_closed_transactions) {
            // Opening closed transactions is ignored while in edit mode.
            if (!editMode && listener != null) {
                listener.onClosedTransactionsClicked();
            }
        }
    }

    @Override
    public void showActionRequired(List<BinderTransaction> items) {
        filterEmptyView.setVisibility(View.GONE);
        actionRequiredRoot.setVisibility(View.VISIBLE);
        actionRequiredAdapter.setItems(items);
        updateActionRequiredCount();

        // Edit mode can only be entered when there are action-required items to select.
        updateEditIcon(actionRequiredAdapter.getItemCount() > 0);
    }

    private void updateActionRequiredCount() {
        int count = actionRequiredAdapter.getItemCount();
        if (actionRequiredCountView != null) {
            // A count of zero gets the gray badge; any other count gets the red one.
            actionRequiredCountView.setBackgroundResource(count == 0 ? R.drawable.mep_transaction_gray_badge_bg : R.drawable.mep_transaction_red_badge_bg);
        }

        if (actionRequiredCountView != null) {
            actionRequiredCountView.setText(String.valueOf(count));
        }
    }

    private void updateEditIcon(boolean show) {
        if (editItem != null) {
            // LightingColorFilter multiplies by black, which zeroes the RGB channels, and then
            // adds the given color. The icon takes that flat color while keeping its alpha:
            // lighter grey when disabled, darker when enabled.
            editItem.setIcon(null);

            if (!show) {
                editItem.setEnabled(false);
                Drawable editIcon = getResources().getDrawable(R.drawable.ic_mep_edit);
                editIcon.setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.mxGrey08)));
                editItem.setIcon(editIcon);
            } else {
                editItem.setEnabled(true);
                Drawable editIcon = getResources().getDrawable(R.drawable.ic_mep_edit);
                editIcon.setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.mxGrey40)));
                editItem.setIcon(editIcon);
            }
        }
    }

    @Override
    public void showPending(List<BinderTransaction> items) {
        filterEmptyView.setVisibility(View.GONE);
        pendingRoot.setVisibility(View.VISIBLE);
        pendingAdapter.setItems(items);
        updatePendingCount();
    }

    private void updatePendingCount() {
        int count = pendingAdapter.getItemCount();
        if (pendingCountView != null) {
            pendingCountView.setText(String.valueOf(count));
        }
    }

    private void refreshEditMode() {
        // In edit mode the action-required badge is hidden and the pending section texts are
        // dimmed, since pending rows can't be selected.
        if (editMode) {
            actionRequiredCountView.setVisibility(View.GONE);
            pendingTitleView.setTextColor(getResources().getColor(R.color.mxGrey20));
            pendingInfoView.setTextColor(getResources().getColor(R.color.mxGrey20));
        } else {
            actionRequiredCountView.setVisibility(View.VISIBLE);
            pendingTitleView.setTextColor(getResources().getColor(R.color.clr_list_empty_title));
            pendingInfoView.setTextColor(getResources().getColor(R.color.mxGrey40));
        }

        if (editMode) {
            toolbar.setTitle(getString(R.string.Select_Items));
            toolbar.setNavigationIcon(R.drawable.ic_close);
            selectItem.setVisible(true);
            searchItem.setVisible(false);
            filterItem.setVisible(false);
            editItem.setVisible(false);
        } else {
            toolbar.setTitle(getString(R.string.Title_Transactions));
            toolbar.setNavigationIcon(navigationIcon);
            selectItem.setVisible(false);
            searchItem.setVisible(true);
            filterItem.setVisible(true);
            editItem.setVisible(true);
        }

        actionRequiredAdapter.setSelectable(editMode);
        actionRequiredAdapter.notifyDataSetChanged();
        totalLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The totals panel visibility just changed, so the listener gets the new height, or 0 if
        // it is hidden.
        updateTotalHeight();

        // Pending rows are read-only in edit mode and editable again when it ends.
        pendingAdapter.setReadOnly(editMode);
        pendingAdapter.notifyDataSetChanged();

        onSelectionChanged();
    }

    @Override
    public void onSelectionChanged() {
        // Sums the selected amounts per currency into a LinkedHashMap, which keeps first-seen
        // order. For example, USD 10, EUR 5 and USD 2.5 give {USD=12.5, EUR=5.0}. Items missing a
        // currency or amount key are skipped. A non-numeric amount makes Double.valueOf throw
        // NumberFormatException.
        List<BinderTransaction> selectedItems = actionRequiredAdapter.getSelectedItems();

        // update adapters
        LinkedHashMap<String, Double> totals = new LinkedHashMap<>();
        if (selectedItems.isEmpty()) {
            // An empty selection shows a single row with an empty key and zero, and approval is
            // disabled.
            totals.put("", 0D);
            approveButton.setEnabled(false);
        } else {
            for (BinderTransaction transaction : selectedItems) {
                Map<String, String> customData = transaction.getFilters();
                if (!customData.containsKey("currency") || !customData.containsKey("amount")) {
                    continue;
                }
                String currency = customData.get("currency");
                String amount = customData.get("amount");
                if (totals.containsKey(currency)) {
                    totals.put(currency, totals.get(currency) + Double.valueOf(amount));
                } else {
                    totals.put(currency, Double.valueOf(amount));
                }
            }
            approveButton.setEnabled(true);
        }

        LinearLayout.LayoutParams totalListParam;
        // With more currencies than maxVisibleTotalItems, the list height is fixed at that many
        // item heights. For example, 7 currencies with item height h get 5h, and the other rows
        // scroll.
        if (totals.size() > maxVisibleTotalItems) {
            totalListParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.transaction_edit_total_item_height) * maxVisibleTotalItems);
        } else {
            totalListParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        totalList.setLayoutParams(totalListParam);
        totalAdapter.setTotals(totals);

        // update ui
        if (selectedItems.size() == actionRequiredAdapter.getSelectableCount()) {
            selectItem.setIcon(R.drawable.ic_deselect_all);
            selectAllChecked = false;
        } else {
            selectItem.setIcon(R.drawable.ic_select_all);
            selectAllChecked = true;
        }

        // The title shows the selection count only in edit mode. With nothing selected it falls
        // back to the plain select prompt.
        if (editMode) {
            if (selectedItems.size() == 0) {
                if (toolbar != null) {
                    toolbar.setTitle(getString(R.string.Select_Items));
                }
            } else {
                if (toolbar != null) {
                    toolbar.setTitle(getString(R.string.x_selected, selectedItems.size()));
                }
            }
        }
    }

    @Override
    public void showEmptyState() {
        // Hides both sections and shows the no-results view, and the edit item is disabled because
        // nothing can be selected.
        actionRequiredRoot.setVisibility(View.GONE);
        pendingRoot.setVisibility(View.GONE);
        filterEmptyView.setVisibility(View.VISIBLE);
        updateEditIcon(false);
    }

    public void showFilters(List<ActionFilter> items) {
        filterAdapter.setItems(items);
        // The chip row is hidden when no filters are given. The currently selected filters are
        // then pushed to the presenter.
        filterList.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        updateFilterResults();
    }

    @Override
    public void onFilterChanged(ActionFilter filter) {
        if (filterAdapter != null) {
            filterAdapter.toggleFilter(filter);
            filterAdapter.notifyDataSetChanged();
            // After a toggle, the chip row is hidden once no selected filters remain, and the
            // presenter gets the new selection.
            filterList.setVisibility(filterAdapter.getSelectedFilters().isEmpty() ? View.GONE : View.VISIBLE);
            updateFilterResults();
        }
    }

    private void updateFilterResults() {
        List<ActionFilter> filters = filterAdapter.getSelectedFilters();
        if (presenter != null) {
            presenter.onFiltersChanged(filters);
        }
    }

    public boolean onBackPressed() {
        // In edit mode, back only leaves edit mode, clears the selection and returns false.
        // Otherwise the presenter is notified, the activity is finished and true is returned.
        if (editMode) {
            editMode = false;
            if (actionRequiredAdapter != null) {
                actionRequiredAdapter.clearSelection();
            }
            refreshEditMode();
            return false;
        } else {
            if (presenter != null) {
                presenter.onBackPressed();
            }
            getActivity().finish();
            return true;
        }
    }

    private void setupLayoutListener() {
        totalLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateTotalHeight();
            }
        });
    }

    private void updateTotalHeight() {
        int height = totalLayout.getHeight();
        // isShown is false when the panel or any ancestor is not visible, and then 0 is reported
        // instead of the last laid-out height.
        if (!totalLayout.isShown()) {
            height = 0;
        }
        if (listener != null) {
            listener.onTotalHeightChanged(height);
        }
    }

}
