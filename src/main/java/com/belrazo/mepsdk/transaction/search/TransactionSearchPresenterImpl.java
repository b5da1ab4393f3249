/*
 * Keeps a per-user search history in shared preferences and runs searches against the transaction
 * board cache, pushing history and results to the attached view. initialize must run first,
 * because it builds the user-specific key and gets the cache and preferences that the other
 * methods read. History is one comma-joined string, newest first and capped at five terms, and
 * attachView loads it right away.
 */
package com.belrazo.mepsdk.transaction.search;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.TransactionBoardCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransactionSearchPresenterImpl implements TransactionSearchContract.Presenter {
    private static final String TAG = "TransactionSearchPresenterImpl";
    private TransactionSearchContract.View view;
    private TransactionBoardCache contactSource;
    private SharedPreferences historyPrefs;
    /**
     * Prefix only: initialize appends the current user's id, so each user's history sits under its
     * own key in one preferences file.
     */
    private String  userHistoryKey = "User_id_";
    @Override
    public void initialize(Void aVoid) {
        userHistoryKey += ProfileInteractorImpl.getInstance().getCurrentUser().getUserId();
        contactSource = BelrazoCore.getInstance().getTransactionBoardCache();
        historyPrefs = AppConfig.getContext().getSharedPreferences("Transaction_search_history", AppConfig.getContext().MODE_PRIVATE);
    }

    @Override
    public void cleanup() {
        historyPrefs = null;

    }

    @Override
    public void attachView(TransactionSearchContract.View view) {
        this.view = view;
        loadHistory();
    }

    @Override
    public void loadHistory() {
        String string = historyPrefs.getString(userHistoryKey, "");
        if(TextUtils.isEmpty(string))
            return;
        // Becomes a fixed-size list in stored order, newest first.
        String[] split = string.split(",");
        if(view != null)
            view.showHistory(Arrays.asList(split));
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void saveAndSearch(String queryTerm,boolean all, boolean closed) {
        // Empty when nothing has been saved for this user yet.
        String historyString = historyPrefs.getString(userHistoryKey, "");
        if (queryTerm.contains(",")) {
            // The history is one comma-joined string, so a term with a comma is searched but not kept.
        } else if(TextUtils.isEmpty(historyString)) {
            historyPrefs.edit().putString(userHistoryKey,queryTerm).commit();
        } else {
            List<String> list = Arrays.asList(historyString.split(","));
            // A term already in the history is neither added again nor moved to the front.
            if(!list.contains(queryTerm)) {
                // With five stored terms, the last and oldest one is cut before the new term is
                // prepended: "a,b,c,d,e" plus "f" gives "f,a,b,c,d".
                if (list.size() >= 5) {
                    //limit 5 records
                    String substring = historyString.substring(0, historyString.lastIndexOf(","));
                    historyString = queryTerm + "," + substring;
                } else {
                    historyString = queryTerm + "," + historyString;
                }
                // commit writes synchronously, so the history is stored before the search runs.
                historyPrefs.edit().putString(userHistoryKey,historyString).commit();
            }
        }

        // The closed flag filters only when all is true; otherwise the cache receives a null
        // filter.
        Boolean closedFilter = null;
        if(all) {
            closedFilter = closed;
        }
        List<BinderTransaction> transactions = contactSource.searchBoards(closedFilter, queryTerm);
        if(view != null)
          view.showResults(new ArrayList<>(transactions));
    }
}
