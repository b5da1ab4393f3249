/*
 * Shows transaction details as pages of a ViewPager, one page per transaction in the group (action
 * required, pending or closed) that the presenter picks for the step the screen was opened with.
 * onCreate reads that step from the arguments and initializes the presenter. onResume attaches the
 * view and loads the transactions, which arrive in showTransactions; there the pager is filled and
 * moved to the page that matches the step. Each page change updates the current transaction, which
 * is copied to the presenter, and the action bar title. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, switches pager swiping using the flag carried by the
 * voice-record broadcast.
 */
package com.belrazo.mepsdk.transaction.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderStep;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.AppBroadcasts;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.base.DialogCallback;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.NoScrollViewPager;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class TransactionPageFragment
        extends BaseFragment<TransactionPageContract.TransactionPagePresenter>
        implements ViewPager.OnPageChangeListener, View.OnClickListener, DialogCallback,
        TransactionPageContract.TransactionPageView {
    public static final String TAG = "TransactionPageFragment";
    private ActionBarView actionBar;

    private NoScrollViewPager pager;
    /**
     * The transaction on the visible page; null until showTransactions finds a match or a page is
     * selected.
     */
    private BinderTransaction currentTransaction;
    private TransactionPagerAdapter pagerAdapter;
    private VoiceRecordReceiver receiver;
    /**
     * The step this screen was opened with; its id and binder id choose the first page shown. Null
     * when the arguments did not carry it.
     */
    private BinderStep binderTransaction;

    public TransactionPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new TransactionPagePresenterImpl();
        // Without this argument the presenter is never initialized, so it has no cache and
        // loadTransactions shows nothing.
        if (getArguments() != null && getArguments().containsKey("BinderTransactionVO")) {
            binderTransaction = ((BinderTransactionVO) Parcels.unwrap(
                    super.getArguments().getParcelable("BinderTransactionVO"))).getStep();
            presenter.initialize(binderTransaction);
        }

        receiver = new VoiceRecordReceiver();
        IntentFilter filter = new IntentFilter(AppBroadcasts.ACTION_VOICE_RECORD);
        // Registered here and unregistered in onDestroy, so the receiver is active for the
        // fragment's whole lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = (NoScrollViewPager) view.findViewById(R.id.transaction_view_pager);
        pagerAdapter = new TransactionPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        // Keeps up to 3 pages on each side of the current one alive instead of destroying them as
        // the user pages.
        pager.setOffscreenPageLimit(3);
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the pages are reloaded from the cache each time the fragment
        // comes back to the foreground.
        if (presenter != null) {
            presenter.attachView(this);
            presenter.loadTransactions();
        }
    }

    @Override
    public void showTransactions(List<BinderTransaction> transactions) {
        if (pagerAdapter == null || transactions == null) {
            return;
        }

        // The adapter keeps and sorts this same list object, so after this call the index i below
        // matches the pager position.
        pagerAdapter.setTransactions(transactions);
        pagerAdapter.notifyDataSetChanged();

        for (int i = 0; i < transactions.size(); i++) {
            BinderTransaction transaction = transactions.get(i);
            // Matches on both id and binder id; if nothing matches, the pager stays where it was
            // and currentTransaction is unchanged.
            if (binderTransaction != null
                    && binderTransaction.getId().equals(transaction.getId())
                    && binderTransaction.getBinderId().equals(transaction.getBinderId())) {
                // The selection and title are set here directly, because the pager does not fire
                // onPageSelected when position i is already the current page.
                setCurrentTransaction(transaction);
                updateTitle(transaction);
                pager.setCurrentItem(i);
                break;
            }
        }
    }

    @NonNull
    @Override
    public ActionBarConfig getActionBarConfig(boolean isBinderEmpty) {
        // The action bar may be set up before or after the transactions load, so the title is also
        // applied here when a transaction is already known.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                TransactionPageFragment.this.actionBar = actionBar;
                updateActionBar();

                if (currentTransaction != null) {
                    updateTitle(currentTransaction);
                }
            }
        };
    }

    protected void updateActionBar() {
        // The back button is shown unless the arguments set key_show_back to false; missing
        // arguments or a missing key keep it shown.
        if (getArguments() != null &&
                !getArguments().getBoolean("key_show_back",
                        true)) {

            actionBar.hideBackButton();
        } else {
            actionBar.showBackButton(0);
        }
    }

    protected void updateTitle(BinderTransaction transaction) {
        if (transaction == null) {
            Log.w(TAG, "updateTitle: userBinderTransaction not initialized!");
            return;
        }

        // An empty title leaves the previous one in place; before configure has run, actionBar is
        // null and the title is skipped.
        if (null != actionBar && !TextUtils.isEmpty(transaction.getTitle())) {
            actionBar.setTitle(transaction.getTitle());
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        if (pagerAdapter != null) {
            // getTransactionAt returns null for an index out of range; updateTitle then logs a
            // warning and leaves the title as it was.
            BinderTransaction transaction = pagerAdapter.getTransactionAt(i);
            setCurrentTransaction(transaction);
            updateTitle(currentTransaction);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked and then cleared, so the receiver is unregistered at most once.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void finishView() {
        getActivity().finish();
    }

    public void setPagingEnabled(boolean enabled) {
        if (pager != null) {
            // The flag is passed straight to setNoScroll.
            pager.setNoScroll(enabled);
        }
    }

    private void setCurrentTransaction(BinderTransaction transaction) {
        currentTransaction = transaction;

        if (presenter != null) {
            presenter.setSelectedTransaction(transaction);
        }
    }

    class VoiceRecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false when the broadcast does not carry it.
            if (intent.getAction().equals(AppBroadcasts.ACTION_VOICE_RECORD)) {
                setPagingEnabled(
                        intent.getBooleanExtra("key_voice_message_record", false));
            }
        }
    }
}
