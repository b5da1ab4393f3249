/*
 * Shows a titled list of projects in a vertical RecyclerView backed by a ProjectListAdapter. When
 * the view is created it asks BinderRepositoryImpl for the binders once. From the result it keeps
 * those whose isVisibleInList is true, sorts them newest-updated first and passes them to the
 * adapter. A failed fetch is shown through showError. With no presenter (BaseFragment<Void>) the
 * list changes only when the view is created again.
 */
package com.belrazo.mepsdk.binderlist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * All the user's projects (chats that are not relations or meets), newest first; the dashboard's
 * "more" opens it.
 */
public class ProjectListFragment extends BaseFragment<Void> {
    public static final String TAG = ProjectListFragment.class.getSimpleName();

    private ProjectListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_binder_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.binder_list_title)).setText(R.string.Your_Projects);
        adapter = new ProjectListAdapter(getContext());
        RecyclerView list = view.findViewById(R.id.binder_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is attached before the fetch starts, so the list shows empty until
        // onCompleted fills it.
        list.setAdapter(adapter);
        new BinderRepositoryImpl().fetchBinders(true, new ApiBase.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                List<UserBinder> projects = new ArrayList<>();
                for (UserBinder b : binders) {
                    // Only binders marked visible in lists become rows.
                    if (b.isVisibleInList()) {
                        projects.add(b);
                    }
                }
                // b is compared before a, so the order is descending; for example, updated times
                // of 500 and 800 put the 800 binder first.
                projects.sort((a, b) -> Long.compare(b.getUpdatedTime(), a.getUpdatedTime()));
                // setItems replaces the rows as a whole, so a later result would not add to an
                // earlier one.
                adapter.setItems(projects);
            }

            @Override
            public void onError(int errorCode, String message) {
                // The error message is shown as it is, and the list keeps whatever it held.
                showError(message);
            }
        });
    }
}
