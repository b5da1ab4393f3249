package com.belrazo.sdk.chat.impl;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

/**
 * The host app's controller of the "My To-Dos" screen: what opening a to-do does. It is kept in
 * the ActionListenerManager as "MyTodosController".
 */
public class MyTodosControllerImpl {
    private ActionListener<Todo> openTodo;

    public MyTodosControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MyTodosController", this);
    }

    public ActionListener<Todo> getOpenTodoActionListener() {
        return openTodo;
    }

    public void setOpenTodoActionListener(ActionListener<Todo> listener) {
        openTodo = listener;
    }
}
