/*
 * Keeps a binder's transaction screen in step with the transaction board cache. initialize stores
 * the binder id, subscribes to the cache and loads at once; later updates or deletions in the
 * cache that touch this binder load again. Each load takes the binder's first transaction, or
 * none, and passes it to the view only while one is attached and the fragment still has an
 * activity. cleanup ends the subscription.
 */
package com.belrazo.binder.ui.flow;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.TransactionBoardCache;

import java.util.Collection;
import java.util.List;

/**
 * Loads the transaction of a binder for its screen, and loads it again whenever the binder's
 * transaction changes or goes, while the screen's fragment is attached.
 */
public class TransactionPresenter implements Presenter<TransactionView, String>, SubscriptionListener<BinderTransaction> {
    private final Fragment fragment;
    private final BaseView baseView;
    private TransactionView view;
    private TransactionBoardCache cache;
    private String binderId;

    /**
     * @param permissionHelper asks for what an action needs; the step actions need nothing
     * @param baseView         shows the progress of a load
     */
    public TransactionPresenter(Fragment fragment, PermissionHelper permissionHelper, TransactionView view, BaseView baseView) {
        this.fragment = fragment;
        this.view = view;
        this.baseView = baseView;
    }

    @Override
    public void initialize(String binderId) {
        this.binderId = binderId;
        // initialize must run before cleanup can unsubscribe; without it, cache stays null and
        // cleanup does nothing.
        cache = BelrazoCore.getInstance().getTransactionBoardCache();
        cache.subscribe(this);
        load();
    }

    @Override
    public void attachView(TransactionView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        if (cache != null) {
            cache.unsubscribe(this);
        }
    }

    private void load() {
        // The progress is shown and hidden around a read that finishes within this call, so it
        // lasts only as long as the load.
        baseView.showProgress();
        List<BinderTransaction> transactions = new UserBinder(BoardRequestClient.getSdk().getUserId(), binderId).getTransactions();
        Transaction transaction = null;
        // Only the first listed transaction is used. An empty list leaves null, which tells the
        // view that the binder holds none.
        if (!transactions.isEmpty()) {
            BinderTransaction t = transactions.get(0);
            transaction = new Transaction(t.getObjectId(), t.getId());
        }
        baseView.hideProgress();
        // A load that arrives after detachView, or after the fragment has left its activity, is
        // dropped.
        if (view != null && fragment.getActivity() != null) {
            view.onTransactionLoaded(transaction);
        }
    }

    private void onChanged(Collection<BinderTransaction> items) {
        for (BinderTransaction item : items) {
            // One matching item is enough: a batch triggers a single load, however many of its
            // items belong to this binder.
            if (item.getBinderId().equals(binderId)) {
                load();
                return;
            }
        }
    }

    /**
     * New transactions do not trigger a load; only updates and deletions do.
     */
    @Override
    public void onCreated(Collection<BinderTransaction> items) {
    }

    @Override
    public void onUpdated(Collection<BinderTransaction> items) {
        onChanged(items);
    }

    @Override
    public void onDeleted(Collection<BinderTransaction> items) {
        onChanged(items);
    }
}
