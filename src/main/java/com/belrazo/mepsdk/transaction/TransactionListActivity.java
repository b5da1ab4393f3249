package com.belrazo.mepsdk.transaction;

import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The transactions screen: the stack container showing the transaction list.
 */
public class TransactionListActivity extends MXStackActivity {

    public static Intent createIntent(Context context) {
        return MXStackActivity.createIntent(context, TransactionListActivity.class,
                "com.belrazo.mepsdk.transaction.TransactionListFragment", null, "TransactionListFragment");
    }
}
