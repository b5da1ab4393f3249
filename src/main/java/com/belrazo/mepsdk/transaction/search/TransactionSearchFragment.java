/*
 * Search screen for transactions that sends typed queries to a presenter and switches between a
 * list of past queries and a results list. The presenter is built and initialized in onCreate, but
 * attached only at the end of onViewCreated, once both lists exist, because attaching loads
 * history into the view at once. A query starts from the keyboard search action, a tab change or a
 * chosen history entry. Each one goes through search(), which skips empty text and passes a scope
 * flag derived from the tab and the closed flag from the arguments. Clearing the field hides the
 * results and reloads history.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.transaction.closed.ClosedTransactionAdapter;

import java.util.List;

public class TransactionSearchFragment extends BaseFragment<TransactionSearchContract.Presenter> implements View.OnClickListener, TransactionSearchContract.View, TransactionSearchHistoryAdapter.OnHistoryClickListener {
    public static final String TAG = "TransactionSearchFragment";
    private EditText searchQuery;
    private Toolbar toolbar;
    private EmptyRecyclerView searchResultsView;
    private ClosedTransactionAdapter searchAdapter;
    private TabLayout tabLayout;

    private View resultsLayout;
    private RecyclerView historyView;

    private TransactionSearchHistoryAdapter historyAdapter;

    /**
     * Recomputed by search() from selectedTab before each query; it is true only while the first
     * tab is selected.
     */
    private boolean searchAllTypes = true;

    /**
     * Index of the tab last reported by the tab listener; it stays 0 until a selection event
     * arrives.
     */
    private int selectedTab = 0;

    //true: closed
    //false: ongoing/incomplete
    boolean closed = false;

    public TransactionSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments or without this key, closed keeps its default of false.
        if(getArguments() != null && getArguments().containsKey("arg_closed")) {
            closed = getArguments().getBoolean("arg_closed");
        }
        searchAdapter = new ClosedTransactionAdapter(getActivity(), true);
        historyAdapter = new TransactionSearchHistoryAdapter(getActivity(),this);
        presenter = new TransactionSearchPresenterImpl();
        // The presenter gets no input here, but this must run before attachView, because history
        // loading reads the preferences and user key that initialize sets up.
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.mRootView = inflater.inflate(R.layout.fragment_transaction_search, container, false);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if(activity != null){
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        searchQuery = (EditText)view.findViewById(R.id.search_query);
        // Returning true consumes the search action; any other action returns false and gets the
        // default handling.
        searchQuery.setOnEditorActionListener(new TextView.OnEditorActionListener(){

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // search when the IME search action is pressed
                    String queryString = searchQuery.getText().toString();
                    search(queryString);
                    return true;
                }
                return false;
            }

        });
        searchQuery.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a change that leaves the field empty acts here. While the user types, the
                // listener returns early, so results stay visible during edits, and the non-empty
                // text set by setQueryText is ignored too.
                if (editable.length() > 0) {
                    return;
                }
                // These two views are assigned further down in this method; the watcher only fires
                // on later text changes, so they are set by then.
                resultsLayout.setVisibility(View.GONE);
                historyView.setVisibility(View.VISIBLE);
                if(presenter != null)
                    presenter.loadHistory();
            }
        });

        tabLayout = (TabLayout)view.findViewById(R.id.tab_layout);

        int mainColor = BrandingManager.getInstance().getBrandingColor();
        // ColorStateList uses the first state set that matches, and the empty set matches any
        // state, so the selected entry must come first: selected tab text gets the brand color and
        // the rest gray.
        ColorStateList trackColors =new ColorStateList(
            new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{} // default
            },
            new int[]{
                mainColor,
                0xFF666666
            }
        );
        tabLayout.setTabTextColors(trackColors);
        tabLayout.setSelectedTabIndicatorColor(mainColor);
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change reruns the current text with the new tab's scope; an empty field
                // does nothing because search() returns early.
                selectedTab = tab.getPosition();
                String queryString = searchQuery.getText().toString();
                search(queryString);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        resultsLayout = view.findViewById(R.id.layout_list);

        searchResultsView = (EmptyRecyclerView)view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        searchResultsView.setLayoutManager(layoutManager);
        searchResultsView.setAdapter(searchAdapter);
        View emptyView = view.findViewById(R.id.empty_view);
        searchResultsView.setEmptyView(emptyView);
        // Both lists start hidden; showResults or showHistory makes them visible.
        resultsLayout.setVisibility(View.GONE);

        historyView = (RecyclerView)view.findViewById(R.id.recyclerView_history);
        RecyclerView.LayoutManager hisLayoutManager = new LinearLayoutManager(getContext());
        historyView.setLayoutManager(hisLayoutManager);
        historyView.setVisibility(View.GONE);

        // Attached last because attachView loads history immediately, and showHistory then needs
        // historyView and the history adapter in place.
        if(presenter != null)
            presenter.attachView(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the menu before the base class handles it.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setQueryText(String queryString) {
        historyView.setVisibility(View.GONE);
        searchQuery.setText(queryString);
        searchQuery.requestFocus();
        searchQuery.setSelection(queryString.length());
        search(queryString);
    }

    public void search(String queryString) {
        // Null or empty queries are ignored, so nothing is saved to history and the screen stays
        // as it is.
        if(TextUtils.isEmpty(queryString))
            return;

        // With tab 0 the presenter filters by the closed flag; on any other tab it passes a null
        // closed filter to the board search.
        if(selectedTab == 0) {
            searchAllTypes = true;
        } else {
            searchAllTypes = false;
        }
        if(presenter != null)
            presenter.saveAndSearch(queryString, searchAllTypes, closed);
    }

    @Override
    public void showResults(List<BinderTransaction> transactions) {
        // Results replace the history list. resultsLayout is used without a null check, so this
        // relies on onViewCreated having run.
        searchAdapter.setTransactions(transactions);
        resultsLayout.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.GONE);
    }

    @Override
    public void showHistory(List<String> items) {
        if(historyAdapter != null) {
            if(historyView != null) {
                // The adapter is set again on every call. The list is shown only when its view
                // exists, but the items are updated either way.
                historyView.setAdapter(historyAdapter);
                historyView.setVisibility(View.VISIBLE);
            }
            historyAdapter.setItems(items);
        }
    }
}
