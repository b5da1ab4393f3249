package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;

import org.parceler.Parcel;

/**
 * A transaction handed to its detail screens: the binder it belongs to and its id there. Unwrapping
 * reads the binder's transactions again and gives the one with that id, or null once it is gone.
 */
@Parcel
public class BinderTransactionVO {
    String binderId;
    String transactionId;

    public void setBinderTransaction(BinderTransaction transaction) {
        binderId = transaction.getBinderId();
        transactionId = transaction.getId();
    }

    public void setTransaction(BinderTransaction transaction) {
        setBinderTransaction(transaction);
    }

    public BinderTransaction getBinderTransaction() {
        UserBinder binder = new UserBinder(BoardRequestClient.getSdk().getUserId(), binderId);
        for (BinderTransaction t : binder.getTransactions()) {
            if (t.getId().equals(transactionId)) {
                return t;
            }
        }
        return null;
    }

    public BinderTransaction getStep() {
        return getBinderTransaction();
    }
}
