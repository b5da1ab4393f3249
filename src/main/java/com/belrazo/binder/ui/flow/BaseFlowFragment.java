/*
 * Builds a flow item's screen from a fixed layout and two hooks a subclass supplies:
 * createPresenter, called once in onCreate, and createView, which makes a new head each time the
 * view hierarchy is built. The list always has one head row at position 0, followed by one plain
 * row per entry. Only the head is bound, and it gets the meet field as its item. The presenter is
 * attached after the title and comment bar are set up, detached when the view goes, and cleaned up
 * when the fragment is destroyed.
 */
package com.belrazo.binder.ui.flow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen about one flow item (a meet, a transaction): a toolbar, then a list whose head shows
 * the item ({@link #createView}) above the item's entries, a footer and a comment bar. The binder
 * comes from the "binder_id" argument when the screen is opened from a conversation.
 */
public abstract class BaseFlowFragment extends BaseFragment<FlowPresenter> implements TransactionContract.Callback {

    /** Pull to refresh, which a screen may turn off. */
    public static class FlowRefreshLayout extends SwipeRefreshLayout {
        public FlowRefreshLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setRefreshEnabled(boolean enabled) {
            setEnabled(enabled);
        }
    }

    /** The head at position 0, then the entries. */
    public class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The entries after the head: list position p shows entry p - 1.
         */
        private final List<Object> items = new ArrayList<>();

        /**
         * Replaces the entries. A null list leaves none, so only the head row remains.
         */
        public void setItems(List<?> list) {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the head and type 1 is every entry, so the head never shares a recycled
            // holder with an entry.
            return position == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The head row uses the head's own view instead of inflating one. Entry rows are empty
            // placeholder views.
            View view = viewType == 0 ? header.itemView : new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the head is bound: it gets the meet field, which may still be null, and then
            // draws itself. Entry rows are left as they were created.
            if (position == 0) {
                ((TransactionContract<Object>) header).setItem(meet);
                header.onBind(position);
            }
        }

        @Override
        public int getItemCount() {
            // One head plus the entries: three entries give four rows, and an empty list still
            // shows the head.
            return 1 + items.size();
        }
    }

    protected BinderDetail binder;
    protected UserBinder meet;
    protected FlowAdapter adapter;
    protected FlowRefreshLayout refreshLayout;
    protected RecyclerView listView;
    protected View footerView;
    protected View commentBar;
    protected Toolbar toolbar;
    private TransactionContract header;

    protected abstract FlowPresenter createPresenter();

    protected abstract TransactionContract createView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or no binder_id, binder stays null, which isFromCalendar reads as
        // opened from the calendar.
        String binderId = getArguments() == null ? null : getArguments().getString("binder_id");
        if (binderId != null) {
            binder = new BinderDetail();
            binder.setBoardId(binderId);
        }
        // Created once per fragment, so the presenter outlives view recreation and is attached
        // again in each onViewCreated.
        presenter = createPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_flow, container, false);
        toolbar = (Toolbar) mRootView.findViewById(R.id.flow_toolbar);
        refreshLayout = (FlowRefreshLayout) mRootView.findViewById(R.id.flow_refresh_layout);
        listView = (RecyclerView) mRootView.findViewById(R.id.flow_list);
        footerView = mRootView.findViewById(R.id.flow_footer);
        commentBar = mRootView.findViewById(R.id.flow_comment_bar);
        // The head must exist before the adapter is set, because creating the head row reads its
        // itemView.
        header = createView();
        adapter = new FlowAdapter();
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The head is one view, bound again in place rather than swapped in an animation.
        listView.setItemAnimator(null);
        listView.setAdapter(adapter);
        // Long presses on the list reach onCreateContextMenu, which passes them on to
        // onCreateItemContextMenu.
        registerForContextMenu(listView);
        return mRootView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTitle();
        updateCommentBar();
        // Attached last, so the presenter finds the title and the comment bar already set up.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before the views are torn down, so the presenter stops reaching them. The
        // presenter itself lives on until onDestroy.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Released only when the fragment itself ends, after the last detachView.
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        onCreateItemContextMenu(menu, v, menuInfo);
    }

    /** Adds the entries' context menu items. */
    protected void onCreateItemContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /** Hides the head's own view. */
    protected void hideHeader(View view) {
        view.setVisibility(View.GONE);
    }

    protected void updateCommentBar() {
        // Null when the inflated layout has no flow_comment_bar view.
        if (commentBar != null) {
            commentBar.setVisibility(View.VISIBLE);
        }
    }

    /** Opened from the meetings calendar rather than from a conversation. */
    protected boolean isFromCalendar() {
        return binder == null;
    }

    protected String getTitleText() {
        return "";
    }

    protected void setupTitle() {
        if (toolbar != null) {
            toolbar.setTitle(getTitleText());
        }
    }

    /** Closes the screen. */
    public void close() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
