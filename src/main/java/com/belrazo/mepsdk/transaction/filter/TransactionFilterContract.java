package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * Contract between the filter screen and its presenter, which offers the values the transactions
 * hold for each field.
 */
interface TransactionFilterContract {

    interface TransactionFilterView {
        void setTypeOptions(List<String> options);

        void setBeneficiaryOptions(List<String> options);

        void setCurrencyOptions(List<String> options);
    }

    interface TransactionFilterPresenter extends Presenter<TransactionFilterView, Void> {
        /**
         * Whether the options come from the closed transactions or the open ones.
         */
        void setClosed(boolean closed);
    }
}
