package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BaseEntity;

/**
 * What the transaction detail screen asks of the view of its details.
 */
public interface TransactionDetailsContract {

    interface TransactionDetailsView {
        void setBinderId(String binderId);

        /**
         * Shows this transaction: the binder's listing of it until it is loaded.
         */
        void loadTransaction(BaseEntity transaction);

        /**
         * Shows the transaction given to the view last, again.
         */
        void reloadTransaction();
    }
}
