/*
 * Runs the closed-transactions screen: a toolbar, a horizontal strip of selected action filters
 * and a vertical list of closed transactions. onCreate builds both adapters and the presenter.
 * onViewCreated then wires up the lists and attaches the fragment to the presenter, which pushes
 * the current transactions back through showTransactions. A filter change, whether set from
 * outside through applyFilter or toggled in the strip, goes through refreshTransactions to the
 * presenter, which rebuilds the list and calls showTransactions again. Taps on the search and
 * filter menu items are only passed on to the optional listener.
 */
package com.belrazo.mepsdk.transaction.closed;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.TransactionFilterAdapter;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;

import java.util.List;

public class ClosedTransactionsFragment
        extends BaseFragment<ClosedTransactionContract.ClosedTransactionPresenter>
        implements TransactionFilterAdapter.FilterListener,
        ClosedTransactionContract.ClosedTransactionView {
    public static final String TAG = "ClosedTransactionsFragment";

    private ClosedTransactionAdapter adapter;
    private TransactionFilterAdapter filterAdapter;
    private RecyclerView recyclerView;
    private RecyclerView filterRecyclerView;
    /**
     * Optional; menu taps do nothing while it is null.
     */
    private ClosedTransactionsListener listener = null;

    public ClosedTransactionsFragment() {
        // Required empty public constructor
    }

    public void setListener(ClosedTransactionsListener closedTransactionsListener) {
        listener = closedTransactionsListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapters and presenter are built once per fragment instance, before any view exists;
        // the view is attached to the presenter later, in onViewCreated.
        adapter = new ClosedTransactionAdapter(getActivity());
        filterAdapter = new TransactionFilterAdapter(getActivity(), this);

        presenter = new ClosedTransactionsPresenterImpl();
        // The presenter takes no input; initialize only looks up the transaction board cache that
        // it reads from.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_transaction_closed_list,
                container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            // The options menu is enabled only when the activity provides an action bar; without
            // one, this fragment adds no filter or search items.
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }


        filterRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_filter);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Attaching subscribes the presenter to cache changes and at once delivers the currently
        // filtered closed transactions, so both adapters must already be set on their lists above.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other menus have added, leaving only this screen's
        // filter and search items.
        menu.clear();
        inflater.inflate(R.menu.menu_closed_transactions_list, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_closed_transaction_filter) {
            if (listener != null) {
                // Passes the currently selected filters to the listener; the transaction list is
                // not refreshed here.
                listener.onFilterApplied(
                        filterAdapter.getSelectedFilters());
            }
        } else if (itemId == R.id.menu_closed_transaction_search) {
            if (listener != null) {
                listener.onSearchClicked();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showTransactions(List<BinderTransaction> closedTransactions) {
        adapter.setTransactions(closedTransactions);
    }

    public void applyFilter(List<ActionFilter> filtered) {
        filterAdapter.setFilters(filtered);
        // The filter strip is shown only while at least one filter is set; the list must not be
        // null.
        filterRecyclerView.setVisibility(!filtered.isEmpty() ?
                View.VISIBLE : View.GONE);
        refreshTransactions();
    }

    @Override
    public void onFilterChanged(ActionFilter filter) {
        if (filterAdapter != null) {
            filterAdapter.toggleFilter(filter);
            // Redraws the whole strip after the toggle, then hides it when no filter is left
            // selected.
            filterAdapter.notifyDataSetChanged();
            filterRecyclerView.setVisibility(!filterAdapter.getSelectedFilters().isEmpty() ?
                    View.VISIBLE : View.GONE);
            refreshTransactions();
        }
    }

    /**
     * Every filter change ends here: the presenter stores the selected filters, rebuilds the
     * closed list from the cache and calls showTransactions.
     */
    private void refreshTransactions() {
        List<ActionFilter> filtered = filterAdapter.getSelectedFilters();
        if (presenter != null) {
            presenter.setFilteredTransactions(filtered);
        }
    }

    /**
     * Implemented by the host so it can react to the search and filter menu items.
     */
    public interface ClosedTransactionsListener {
        void onSearchClicked();

        void onFilterApplied(List<ActionFilter> filtered);
    }
}
