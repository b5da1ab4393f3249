package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.Transaction;

/**
 * What shows a transaction: it hears when the transaction is loaded, and again when it changes.
 */
public interface TransactionView {
    /**
     * @param transaction the transaction, or null when the binder holds none any more
     */
    void onTransactionLoaded(Transaction transaction);
}
