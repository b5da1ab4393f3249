/*
 * Hosts the invitations screen: it builds a presenter and two adapters, one per mode, wires each
 * adapter into its own recycler view with an empty view, and then attaches itself to the
 * presenter, which pushes the pending and init lists back through the two show methods. The
 * toolbar becomes the support action bar, with an up arrow that closes the activity.
 */
package com.belrazo.mepsdk.contacts;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.widget.EmptyRecyclerView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import java.util.List;

/**
 * Shows two lists, pending and init, each with its own empty view. The lists arrive from
 * InvitationPresenter through the InvitationsView callbacks.
 */
public class InvitationFragment extends BaseFragment<ContactsContract.Presenter>
    implements ContactsContract.InvitationsView {

    public static final String TAG = "InvitationFragment";

    private EmptyRecyclerView recyclerViewPending;
    private InvitationAdapter pendingAdapter;
    private View pendingEmptyView;

    private EmptyRecyclerView recyclerViewInit;
    private InvitationAdapter initAdapter;
    private View initEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized here, before any view exists, so its data
        // source is ready by the time attachView runs in onViewCreated and starts the first load.
        presenter = new InvitationPresenter();
        presenter.initialize(null);
        // Adapters are made once per fragment and outlive view recreation; the recycler views
        // created in each onViewCreated are pointed at these same instances.
        pendingAdapter = new InvitationAdapter(getActivity(), InvitationAdapter.TYPE_PENDING);
        initAdapter = new InvitationAdapter(getActivity(), InvitationAdapter.TYPE_INIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invitations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The options menu is enabled only when an action bar was obtained, so the home
                // item is handled only in that case.
                setHasOptionsMenu(true);
            }
        }

        recyclerViewPending = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_pending);
        FixedLinearLayoutManager layoutManager =
            new FixedLinearLayoutManager(getContext());
        recyclerViewPending.setLayoutManager(layoutManager);
        recyclerViewPending.setAdapter(pendingAdapter);
        pendingEmptyView = view.findViewById(R.id.layout_empty_for_pending);
        recyclerViewPending.setEmptyView(pendingEmptyView);

        recyclerViewInit = (EmptyRecyclerView) view.findViewById(R.id.recyclerView_init);
        // Each recycler view needs its own layout manager; RecyclerView rejects a manager that is
        // already attached to another one.
        layoutManager = new FixedLinearLayoutManager(getContext());
        recyclerViewInit.setLayoutManager(layoutManager);
        recyclerViewInit.setAdapter(initAdapter);
        initEmptyView = view.findViewById(R.id.layout_empty_for_init);
        recyclerViewInit.setEmptyView(initEmptyView);

        // attachView comes last because it triggers a load whose results go straight to the
        // adapters, which must already be attached to their recycler views.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showPendingInvitations(List<ContactMember> items) {
        if (pendingAdapter != null) {
            pendingAdapter.updateItems(items);
        }
    }

    @Override
    public void showInitInvitations(List<ContactMember> items) {
        if (initAdapter != null) {
            initAdapter.updateItems(items);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation closes the whole hosting activity rather than popping this fragment.
            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
