/*
 * Lists the user's conversations that are not meets in a plain list built in code, and returns the
 * tapped one to the calling activity. The binders list and the adapter receive entries in the same
 * order, so a click position picks the matching binder.
 */
package com.belrazo.binder.ui.forward.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Picks one of the user's conversations as the target of an action (its "action_type" argument,
 * such as a copy); the screen finishes with the picked board as "binder_id", along with the
 * arguments it was given.
 */
public class SelectBinderFragment extends BaseFragment<Void> {
    private final List<UserBinder> binders = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Missing arguments become an empty bundle, so the result still carries binder_id.
            Intent result = new Intent().putExtras(getArguments() == null ? new Bundle() : getArguments());
            // Put after the arguments are copied, so it replaces any binder_id among them.
            result.putExtra("binder_id", binders.get(position).getBoardId());
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        });
        new BinderRepositoryImpl().fetchBinders(true, new ApiBase.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> result) {
                for (UserBinder b : result) {
                    // Binders that are not conversations, or that are meets, are left out of both
                    // lists, which keeps their positions aligned.
                    if (b.isConversation() && !b.isMeet()) {
                        binders.add(b);
                        adapter.add(b.getDisplayName());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // When the fetch fails, the list stays empty and only the message is shown.
                showError(message);
            }
        });
        mRootView = list;
        return list;
    }
}
