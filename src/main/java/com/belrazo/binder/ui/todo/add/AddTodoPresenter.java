package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface AddTodoPresenter extends Presenter<AddTodoView, UserBinder> {

    /**
     * Must return true, together with a non-blank title, to enable Add.
     */
    boolean isInputValid();

    void createTodo(String title, String description, boolean important, long dueDate, Contact assignee, long remindTime, List<String> mentions);
}
