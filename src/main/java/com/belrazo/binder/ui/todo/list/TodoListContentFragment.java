package com.belrazo.binder.ui.todo.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The user's to-dos (those they created or are assigned), open ones first, kept up to date while
 * shown. A tap goes to the click listener.
 */
public class TodoListContentFragment extends BaseFragment<Void> {
    private final Sdk sdk = BoardRequestClient.getSdk();
    /**
     * Holds the to-do for each adapter row in the same order, so a row position from a click
     * indexes straight into it.
     */
    private final List<BinderTodo> todos = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TodoDetailFragment.OnTodoClickListener listener;
    private String subscriptionId;

    public void setOnTodoClickListener(TodoDetailFragment.OnTodoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_todo_list_content, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        getListView().setAdapter(adapter);
        getListView().setEmptyView(view.findViewById(R.id.todo_list_empty));
        // One id links the listener, the request and the later unsubscribe, so all three must use
        // this same value.
        subscriptionId = UUID.randomUUID().toString();
        sdk.subscribe(subscriptionId, new Sdk.SubscribeListener() {
            @Override
            public void onResponse(Response response, String id) {
                reload();
            }

            @Override
            public void onUpdate(Response response, String id) {
                reload();
            }
        });
        Request req = new Request("RETRIEVE_LIST");
        req.setId(subscriptionId);
        req.setObjectId(sdk.getUserId());
        req.put("property", "todos");
        req.setSubscribe(true);
        sdk.send(req);
    }

    private void reload() {
        // A callback can arrive after onDestroyView has nulled the adapter, and then there is no
        // view to fill.
        if (adapter == null) {
            return;
        }
        todos.clear();
        adapter.clear();
        List<String> ids = sdk.getListProperty(sdk.getUserId(), "", "todos");
        List<BinderTodo> done = new ArrayList<>();
        // A missing list property is treated as an empty list, which leaves the empty view
        // showing.
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            BinderTodo todo = new BinderTodo(sdk.getUserId(), id);
            (todo.isCompleted() ? done : todos).add(todo);
        }
        // Completed to-dos go after the open ones, each group in server order: open A, done B,
        // open C become A, C, B.
        todos.addAll(done);
        for (BinderTodo todo : todos) {
            adapter.add(todo.getName());
        }
    }

    @Override
    public void onItemClick(ListView l, View v, int position, long id) {
        if (listener != null) {
            listener.onTodoClicked(todos.get(position), false);
        }
    }

    @Override
    public void onDestroyView() {
        // Unsubscribe first so no further updates arrive; nulling the adapter then stops any
        // callback already on its way.
        sdk.unsubscribe(subscriptionId);
        adapter = null;
        super.onDestroyView();
    }
}
