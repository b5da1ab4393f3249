package com.belrazo.binder.ui.todo;

import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

public class MyTodoActivity extends MXStackActivity {
    private TodoListFragment todoListFragment;

    @Override
    protected boolean shouldShowBackButton() {
        return true;
    }

    @Override
    protected void initContent(Bundle bundle) {
        if (bundle == null) {
            todoListFragment = new TodoListFragment();
            push(todoListFragment, "tag_task_list");
        } else {
            todoListFragment = (TodoListFragment)findFragmentByTag("tag_task_list");
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; a null fragment or a false return lets the
        // activity handle it.
        if (todoListFragment == null || !todoListFragment.clearPendingTodo()) {
            super.onBackPressed();
        }
    }

}
