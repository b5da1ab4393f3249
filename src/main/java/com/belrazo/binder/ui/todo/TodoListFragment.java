package com.belrazo.binder.ui.todo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Transaction;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BackPressHandler;
import com.belrazo.binder.ui.base.DialogCallback;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.ActivityRouter;
import com.belrazo.binder.ui.flow.todo.FlowTodoDetailFragment;
import com.belrazo.binder.ui.search.list.GlobalSearchFragment;
import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;
import com.belrazo.binder.ui.todo.list.TodoListContentFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.TodoImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class TodoListFragment extends BaseFragment implements View.OnClickListener, BackPressHandler.Callback, DialogCallback, TodoDetailFragment.OnTodoClickListener {
    private static final String TAG = "TodoListFragment";

    private TodoListContentFragment listFragment;
    private ActionBarView actionBar;
    /**
     * Restored in onCreate from saved state; both are saved only when both are non-empty, so after
     * recreation either both are set or both are null.
     */
    private String openTodoObjectId;
    private String openTodoItemId;

    /**
     * Looked up by name in onViewCreated and may be null, so each use checks for null before
     * reading its listener.
     */
    private GlobalSearchControllerImpl globalSearchController;
    private MyTodosControllerImpl myTodosController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            openTodoItemId = savedInstanceState.getString("open_todo_itemId_key");
            openTodoObjectId = savedInstanceState.getString("open_todo_objectId_key");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_task_list, container, false);
        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A half-filled pair is dropped rather than saved.
        if (!TextUtils.isEmpty(openTodoItemId) && !TextUtils.isEmpty(openTodoObjectId)) {
            outState.putString("open_todo_itemId_key", openTodoItemId);
            outState.putString("open_todo_objectId_key", openTodoObjectId);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left text button reacts; it closes the whole host activity.
        if (v.getId() == R.id.btn_left_text) {
            ViewUtils2.close(getActivity());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = (ActionBarView) view.findViewById(R.id.action_bar);
        if (actionBar != null) {
            actionBar.hideLeftButton();
            actionBar.hideRightButton();
            actionBar.setTitle(R.string.My_To_Dos);
            actionBar.showLeftBackButton(R.string.Back);
            actionBar.setOnClickListener(this);
        }

        // The child list must exist before clicks can arrive, so it is set up before the
        // controllers are fetched.
        setupTodoList(savedInstanceState);

        if (!TextUtils.isEmpty(openTodoObjectId) && !TextUtils.isEmpty(openTodoItemId)) {
            BinderTodo bookmarkVO = new BinderTodo();
            bookmarkVO.setObjectId(openTodoObjectId);
            bookmarkVO.setItemId(openTodoItemId);
        }
        globalSearchController = (GlobalSearchControllerImpl)ActionListenerManager.getInstance()
                .getObject(null, "GlobalSearchController");
        myTodosController = (MyTodosControllerImpl)ActionListenerManager.getInstance().getObject(null, "MyTodosController");
    }

    private void setupTodoList(Bundle savedInstanceState) {
        // On first creation a new child is added to the container; after recreation the child
        // fragment manager has already restored it, so it is looked up instead of adding a second
        // copy.
        if (savedInstanceState == null) {
            // create the todo list
            listFragment = new TodoListContentFragment();
            FragmentUtil.addFragment(getChildFragmentManager(), listFragment, null, R.id.todo_list_container);
        } else {
            // restore the todo list
            listFragment = (TodoListContentFragment) FragmentUtil.findFragment(getChildFragmentManager(), R.id.todo_list_container);
        }
        // Set on both paths so a restored child also reports its clicks here.
        listFragment.setOnTodoClickListener(this);
    }

    @Override
    public boolean clearPendingTodo() {
        // Always returns false after clearing, so MyTodoActivity still runs its default back
        // handling.
        openTodoItemId = null;
        openTodoObjectId = null;
        return false;
    }

    @Override
    public void onTodoClicked(BinderEntity vo, boolean isTeamMember) {
        // Dispatch order: global search listener only while nested in GlobalSearchFragment, then
        // the MyTodos listener, then the built-in screens below.
        if (isInGlobalSearch() && globalSearchController != null && globalSearchController.getOpenTodoActionListener() != null) {
            globalSearchController.getOpenTodoActionListener().onAction(null, new TodoImpl(vo));
        } else if (myTodosController != null && myTodosController.getOpenTodoActionListener() != null) {
            myTodosController.getOpenTodoActionListener().onAction(null, new TodoImpl(vo));
        } else {
            // With this SDK provider name and no listener registered, a click opens nothing.
            if ("Belrazo SDK".equals(AppConfig.getInstance().getSdkConfig().getProvider().getName())) {
                return;
            }

            // Callers must pass a BinderTodo or a Transaction. Any other entity fails the cast.
            if (vo instanceof BinderTodo) {
                openTodoDetail((BinderTodo) vo);
            } else {
                openFlowDetail((Transaction) vo);
            }
        }
    }

    private void openTodoDetail(BinderTodo todo) {
        Bundle args = new Bundle();
        BinderTodoVO taskVO = new BinderTodoVO();
        taskVO.copyFrom(todo);
        args.putParcelable("BinderTodoVO", Parcels.wrap(taskVO));
        args.putBoolean("extra_need_clear_focus_for_edittext", true);
        args.putInt("arg_start_from_tag", 1);

        ViewUtils2.showFragment(getActivity(), ActivityRouter.getContainerActivity(8), FlowTodoDetailFragment.class.getName(), args, FlowTodoDetailFragment.FRAGMENT_TAG);
    }

    private void openFlowDetail(Transaction transaction) {
        Bundle args = new Bundle();
        BinderFlowVO flowVO = new BinderFlowVO();
        flowVO.copyFrom(transaction);
        args.putParcelable("BinderFlowVO", Parcels.wrap(flowVO));

        // The flow screen is opened straight from the transaction through ActivityRouter.
        ActivityRouter.openFlow(getActivity(), transaction, false, false, true);
    }

    private boolean isInGlobalSearch() {
        // True when nested under GlobalSearchFragment.
        return getParentFragment() instanceof GlobalSearchFragment;
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isTablet) {
        // The tablet flag is ignored; every layout gets the same title and back button.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar){
                actionBar.setTitle(R.string.My_To_Dos);
                actionBar.hideLeftButton();
                actionBar.showLeftBackButton(R.string.Back);
            }
        };
    }
}
