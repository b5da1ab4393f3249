package com.belrazo.binder.ui.flow.transaction;

/**
 * Presents a transaction's details: its state, its steps and the current user's actions.
 */
public interface TransactionDetailsPresenter {
    /**
     * Shows the transaction as it is now, with the actions being sent.
     */
    void refresh();
}
