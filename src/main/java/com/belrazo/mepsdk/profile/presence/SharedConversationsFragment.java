/*
 * A screen listing conversations for one contact, with a search box in the toolbar. onCreate
 * builds the adapter and presenter and initializes the presenter with the contact taken from the
 * arguments. onViewCreated attaches the presenter, which delivers lists through showConversations
 * into the adapter. Each search text change is passed to the adapter, tapping a row opens that
 * conversation, and the up arrow is reported to the host listener.
 */
package com.belrazo.mepsdk.profile.presence;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.vo.ContactVO;
import com.belrazo.binder.ui.vo.PeerVo;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.domain.OpenChat;

import java.util.List;

import org.parceler.Parcels;

public class SharedConversationsFragment extends BaseFragment<SharedConversationsContract.SharedConversationsPresenter> implements SearchView.OnQueryTextListener, SharedConversationsAdapter.OnConversationClickListener, SharedConversationsContract.SharedConversationsView {

    private RecyclerView recyclerView;
    private SharedConversationsAdapter adapter;
    private SharedConversationsListener listener;

    public void setListener(SharedConversationsListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the chat directly rather than through the host listener.
     */
    @Override
    public void onConversationClick(View v, UserBinder binder) {
        new OpenChat(getActivity(), null).open(binder);
    }

    /**
     * Returning true marks the submit as handled; filtering already happens on each change in
     * onQueryTextChange.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.setQuery(newText);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created before any view, so showConversations and search changes can
        // reach it.
        adapter = new SharedConversationsAdapter(this);
        presenter = new SharedConversationsPresenterImpl();

        Contact user = null;
        Bundle args = getArguments();
        // "user" wraps either a ContactVO or a PeerVo, and anything that is not a ContactVO is
        // cast to PeerVo. If unwrapping yields null, the method returns before initialize. Without
        // this argument, initialize gets null.
        if (args != null && args.containsKey("user")) {
            Object obj = Parcels.unwrap(args.getParcelable("user"));
            if (obj == null) {
                return;
            }
            user = obj instanceof ContactVO ? ((ContactVO) obj).toContact() : ((PeerVo) obj).toContact();
        }
        presenter.initialize(user);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_shared_conversations, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is an AppCompatActivity; the options menu is enabled only when
        // an action bar exists.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (activity != null) {
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The presenter is assigned in onCreate before the early return, so it is attached even
        // when initialize was skipped.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_item_search);
        // Routes query changes from the support SearchView in the menu item to this fragment; the
        // cast assumes the item's action view is that SearchView.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The adapter reapplies the current query to the new list.
     */
    @Override
    public void showConversations(List<UserBinder> binders) {
        if (adapter != null) {
            adapter.setConversations(binders);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled here; the search item and every other item get the default
        // handling.
        int i = item.getItemId();
        if (i == android.R.id.home) {
            if (listener != null) {
                listener.onBackClicked();
            }
            return true;
        } else if (i == R.id.menu_item_search) {
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Implemented by the host to handle the up arrow.
     */
    public interface SharedConversationsListener {
        void onBackClicked();
    }
}
