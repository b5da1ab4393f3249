package com.belrazo.binder.ui.flow.todo;

import com.belrazo.binder.ui.todo.detail.TodoDetailFragment;

/**
 * The to-do detail screen as the to-do lists open it.
 */
public class FlowTodoDetailFragment extends TodoDetailFragment {
    public static final String FRAGMENT_TAG = "FlowTodoDetailFragment";
}
