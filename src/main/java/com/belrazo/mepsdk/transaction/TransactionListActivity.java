/*
 * Shows one of four transaction screens in a single container, chosen by an int extra, and wires
 * each fragment's callbacks back to itself. Moving to another screen starts this activity again
 * with a new screen code and an argument bundle. The filter screen is started for a result, and
 * the filters it returns are handed to whichever list is showing. Only the approvals list creates
 * the processing presenter, which drives the progress bar and its retry button.
 */
package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.closed.ClosedTransactionsFragment;
import com.belrazo.mepsdk.transaction.filter.ActionFilter;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;
import com.belrazo.mepsdk.transaction.search.TransactionSearchFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the transaction screens, one a time: the approvals list (with the progress of bulk
 * approvals), the closed transactions, the filter screen and the search. Each screen the list
 * opens comes in a new instance; the filter screen hands its filters back when it is left.
 */
public class TransactionListActivity extends BaseActivity implements
        TransactionListFragment.TransactionListListener,
        ClosedTransactionsFragment.ClosedTransactionsListener,
        TransactionFilterFragment.FilterListener,
        TransactionProcessingContract.View, View.OnClickListener {

    /**
     * Intent extra keys: the screen to show, the fragment's argument bundle, and the filters that
     * the filter screen returns.
     */
    private static final String EXTRA_SCREEN = "screen";
    private static final String EXTRA_ARGS = "args";
    private static final String EXTRA_FILTERS = "filters";
    /**
     * These screen codes index the title array in onCreate, so they must stay 0 to 3 in this
     * order.
     */
    private static final int SCREEN_LIST = 0, SCREEN_CLOSED = 1, SCREEN_FILTER = 2, SCREEN_SEARCH = 3;
    private static final int REQUEST_FILTER = 1;

    private int screen;
    /**
     * Created only for the list screen and null on the others, which is why every use checks it
     * for null first.
     */
    private TransactionProcessingContract.Presenter processing;
    private View processingBar;
    private TextView processingText;
    private View retryButton;

    /**
     * The approvals list.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TransactionListActivity.class);
    }

    private static Intent createIntent(Context context, int screen, Bundle args) {
        return createIntent(context).putExtra(EXTRA_SCREEN, screen).putExtra(EXTRA_ARGS, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra means the approvals list, and the public createIntent starts exactly
        // that.
        screen = getIntent().getIntExtra(EXTRA_SCREEN, SCREEN_LIST);
        setTitle(new int[]{R.string.Title_Transactions, R.string.Closed_Transactions, R.string.Filter, R.string.Search}[screen]);
        setContentView(R.layout.activity_transaction_list);
        processingBar = findViewById(R.id.layout_processing);
        processingText = findViewById(R.id.tv_processing);
        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        // After a recreation the fragment manager restores the fragment itself, so adding one here
        // would stack a second screen in the container.
        if (savedInstanceState == null) {
            Fragment fragment = screen == SCREEN_CLOSED ? new ClosedTransactionsFragment()
                    : screen == SCREEN_FILTER ? new TransactionFilterFragment()
                    : screen == SCREEN_SEARCH ? new TransactionSearchFragment() : new TransactionListFragment();
            // The bundle passed to createIntent; it is null for the list and closed screens, which
            // are started without one.
            fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
            getSupportFragmentManager().beginTransaction().add(R.id.transaction_container, fragment).commit();
        }
        // initialize and attachView run here, and detachView and cleanup run in onDestroy, so the
        // presenter lives as long as this list screen.
        if (screen == SCREEN_LIST) {
            processing = new TransactionProcessingPresenter();
            processing.initialize(null);
            processing.attachView(this);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // This runs for both fresh and restored fragments, so listeners are set again after a
        // recreation; the search fragment gets no listener.
        if (fragment instanceof TransactionListFragment) {
            ((TransactionListFragment) fragment).setListener(this);
        } else if (fragment instanceof ClosedTransactionsFragment) {
            ((ClosedTransactionsFragment) fragment).setListener(this);
        } else if (fragment instanceof TransactionFilterFragment) {
            ((TransactionFilterFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (processing != null) {
            processing.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (processing != null) {
            processing.detachView();
            processing.cleanup();
        }
        super.onDestroy();
    }

    private Fragment screenFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.transaction_container);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = screenFragment();
        if (fragment instanceof TransactionListFragment) {
            // The list leaves edit mode first, else it finishes the activity.
            ((TransactionListFragment) fragment).onBackPressed();
            return;
        }
        // Leaving the filter screen by back or up always reports RESULT_OK with the current
        // filters, so it has no cancel path.
        if (fragment instanceof TransactionFilterFragment) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILTERS, ((TransactionFilterFragment) fragment).buildFilterItems()));
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the filter screen's result is used; any other request, a cancelled result or a null
        // intent is ignored.
        if (requestCode != REQUEST_FILTER || resultCode != RESULT_OK || data == null) {
            return;
        }
        List<ActionFilter> filters = (List<ActionFilter>) data.getSerializableExtra(EXTRA_FILTERS);
        Fragment fragment = screenFragment();
        // The open list shows the returned filters as chips, the closed list applies them, and any
        // other screen drops them.
        if (fragment instanceof TransactionListFragment) {
            ((TransactionListFragment) fragment).showFilters(filters);
        } else if (fragment instanceof ClosedTransactionsFragment) {
            ((ClosedTransactionsFragment) fragment).applyFilter(filters);
        }
    }

    @Override
    public void onSearchClicked() {
        Bundle args = new Bundle();
        // A search started from the closed screen covers the closed transactions; a search from
        // any other screen covers the open ones.
        args.putBoolean("arg_closed", screen == SCREEN_CLOSED);
        startActivity(createIntent(this, SCREEN_SEARCH, args));
    }

    @Override
    public void onFilterClicked(List<ActionFilter> items) {
        openFilter(items, false);
    }

    @Override
    public void onFilterApplied(List<ActionFilter> filtered) {
        openFilter(filtered, true);
    }

    /**
     * onFilterClicked passes arg_closed false and onFilterApplied passes true. The list is copied
     * into an ArrayList because the bundle needs a Serializable and the parameter type is only
     * List.
     */
    private void openFilter(List<ActionFilter> filters, boolean closed) {
        Bundle args = new Bundle();
        args.putSerializable("arg_transaction_filter", new ArrayList<>(filters));
        args.putBoolean("arg_closed", closed);
        startActivityForResult(createIntent(this, SCREEN_FILTER, args), REQUEST_FILTER);
    }

    @Override
    public void onClosedTransactionsClicked() {
        startActivity(createIntent(this, SCREEN_CLOSED, null));
    }

    /**
     * Keeps the progress bar above the totals of the selection.
     */
    @Override
    public void onTotalHeightChanged(int height) {
        // This needs the bar's parent to give it margin layout params. The bottom margin equals
        // the totals' height, so a taller totals panel lifts the bar.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) processingBar.getLayoutParams();
        params.bottomMargin = height;
        processingBar.setLayoutParams(params);
    }

    /**
     * Lets the user pick the filter values: several when arg_choose asks for it, else one.
     */
    @Override
    public void openSelector(Bundle args) {
        // Missing lists become empty ones, and chosen is a copy, so ticking items in the dialog
        // never changes the caller's bundle.
        final ArrayList<String> data = args.getStringArrayList("arg_data") != null ? args.getStringArrayList("arg_data") : new ArrayList<String>();
        final ArrayList<String> chosen = args.getStringArrayList("arg_select") != null ? new ArrayList<>(args.getStringArrayList("arg_select")) : new ArrayList<String>();
        final int requestCode = args.getInt("arg_request_code");
        String[] items = data.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if ("multiple_choiceMode".equals(args.getString("arg_choose"))) {
            // Items that are already chosen start checked: with data [A, B, C] and chosen [B],
            // only B is checked.
            boolean[] checked = new boolean[items.length];
            for (int i = 0; i < items.length; i++) {
                checked[i] = chosen.contains(items[i]);
            }
            builder.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Removing before adding keeps a single copy of each value, whatever order the
                    // boxes are ticked in.
                    chosen.remove(data.get(which));
                    if (isChecked) {
                        chosen.add(data.get(which));
                    }
                }
            });
        } else {
            // The preset index is -1, meaning nothing is selected, when nothing was chosen or when
            // the first chosen value is not in data.
            builder.setSingleChoiceItems(items, chosen.isEmpty() ? -1 : data.indexOf(chosen.get(0)), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chosen.clear();
                    chosen.add(data.get(which));
                }
            });
        }
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK returns the picks to the filter fragment along with the request code it sent;
                // Cancel drops them.
                Fragment fragment = screenFragment();
                if (fragment instanceof TransactionFilterFragment) {
                    ((TransactionFilterFragment) fragment).onSelectionResult(requestCode, chosen);
                }
            }
        }).setNegativeButton(R.string.Cancel, null).show();
    }

    @Override
    public void showProgress(int total, int done, int failed) {
        // Hidden while idle and once every approval went through; failures stay with a retry.
        boolean settled = done + failed >= total;
        // With total 5, done 3 and failed 0 the bar shows "Approving 3 of 5" without retry. Done 4
        // and failed 1 is settled, so it shows 1 of 5 failed with retry. Done 5 and failed 0 hides
        // the bar, and total 0 counts as settled and also hides it.
        processingBar.setVisibility(total == 0 || (settled && failed == 0) ? View.GONE : View.VISIBLE);
        processingText.setText(settled ? getString(R.string.x_of_x_failed, failed, total)
                : getString(R.string.Approving_x_of_x, done, total));
        retryButton.setVisibility(settled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The retry button is the only view registered for clicks here; on screens without a
        // presenter the tap does nothing.
        if (v.getId() == R.id.btn_retry && processing != null) {
            processing.processPending();
        }
    }
}
