/*
 * Shows the team list in a RecyclerView fed by a TeamMemberAdapter and driven by a
 * BinderListPresenter. The presenter is created and initialized in onCreate, attached once the
 * view exists, detached in onDestroyView and released in onDestroy, so it outlives a recreated
 * view. The adapter's rows are set only through showMembers. showItems, updateItems and
 * removeItems just redraw the rows the adapter already holds.
 */
package com.belrazo.mepsdk.binderlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.mepsdk.R;

import java.util.List;
import java.util.Map;

/**
 * All the user's team chats (relation chats) with the presence of their contacts; the dashboard's
 * "more" opens it.
 */
public class TeamListFragment extends BaseFragment<BinderListPresenter> implements TeamContract.TeamView {
    public static final String TAG = TeamListFragment.class.getSimpleName();

    /**
     * Created with the fragment rather than with the view, so it keeps its rows when the view is
     * recreated.
     */
    private final TeamMemberAdapter adapter = new TeamMemberAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here and not in onViewCreated so that one presenter spans the fragment's whole
        // life; init takes null because the contract's parameter is Void.
        presenter = new BinderListPresenter();
        presenter.init(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_binder_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.binder_list_title)).setText(R.string.Team_Members);
        RecyclerView list = view.findViewById(R.id.binder_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Attached only after the adapter is set, so anything the presenter shows lands in a list
        // that is ready.
        presenter.attachView(this);
    }

    @Override
    public void onDestroyView() {
        // Detached before the views go away, so the presenter stops calling into a view that is
        // being torn down.
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // release comes only in onDestroy, after detachView has already run in onDestroyView.
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void showItems(List<UserBinder> binders) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItems(List<UserBinder> binders) {
        // The contract allows null when only contacts changed; the argument is not read here, so
        // null needs no handling.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void removeItems(List<UserBinder> binders) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showMembers(List<UserBinder> binders, Map<String, Contact> contacts) {
        // The only call that changes the adapter's rows and contacts.
        adapter.setItemsAndMembers(binders, contacts);
    }
}
