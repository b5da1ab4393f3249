/*
 * Fills the filter screen's option lists from the transaction board cache, reading the closed or
 * the open transactions according to the flag.
 */
package com.belrazo.mepsdk.transaction.filter;

import com.belrazo.core.BelrazoCore;
import com.belrazo.core.TransactionBoardCache;

/**
 * Offers each filter field's values from the cached transactions, the most used first.
 */
public class TransactionFilterPresenterImpl implements TransactionFilterContract.TransactionFilterPresenter {
    private boolean closed;

    @Override
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @Override
    public void attachView(TransactionFilterContract.TransactionFilterView view) {
        // setClosed must be called before attachView, because the options are read once here with
        // whatever flag is set then and are not refreshed.
        TransactionBoardCache cache = BelrazoCore.getInstance().getTransactionBoardCache();
        view.setTypeOptions(cache.getFieldValues(closed, "sub_category"));
        view.setBeneficiaryOptions(cache.getFieldValues(closed, "beneficiary"));
        view.setCurrencyOptions(cache.getFieldValues(closed, "currency"));
    }
}
