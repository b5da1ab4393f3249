/*
 * Defines the search screen's two roles: the presenter loads stored query history and saves, then
 * runs, searches, while the view shows transaction results or history strings.
 */
package com.belrazo.mepsdk.transaction.search;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

interface TransactionSearchContract {
    interface View extends BaseView {
        void showResults(List<BinderTransaction> items);

        void showHistory(List<String> items);
    }

    interface Presenter extends com.belrazo.binder.ui.base.Presenter<View,Void> {
        void loadHistory();

        void saveAndSearch(String query, boolean all, boolean closed);
    }
}
