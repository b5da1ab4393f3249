/*
 * Shows one to-do read-only. onViewCreated unwraps the BinderTodoVO argument, builds a BinderTodo
 * from its object and item ids, and fills the title, description, due date and assignee text
 * views. The due date and assignee lines are left empty when there is nothing to show.
 * OnTodoClickListener is declared here for lists that open a to-do; this fragment does not call
 * it.
 */
package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.common.framework.R;

import org.parceler.Parcels;

/**
 * A to-do (argument "BinderTodoVO"): its title, description, due date and assignee.
 */
public class TodoDetailFragment extends BaseFragment<Void> {

    /** Hears a to-do tapped in a list. */
    public interface OnTodoClickListener {
        void onTodoClicked(BinderEntity todo, boolean isTeamMember);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BinderTodoVO vo = Parcels.unwrap(getArguments().getParcelable("BinderTodoVO"));
        // The fields are read from a BinderTodo rebuilt from the VO's two ids, not from the VO
        // itself; a due date of 0 or less counts as unset and blanks its line.
        BinderTodo todo = new BinderTodo(vo.getObjectId(), vo.getItemId());
        ((TextView) view.findViewById(R.id.tv_todo_title)).setText(todo.getName());
        ((TextView) view.findViewById(R.id.tv_todo_description)).setText(todo.getNote());
        ((TextView) view.findViewById(R.id.tv_due_date)).setText(todo.getDueDate() > 0
                ? getString(R.string.due_x, KeyboardUtil.formatDate(todo.getDueDate())) : "");
        // A null assignee, or one whose formatted name is empty, leaves the line blank rather than
        // showing the label with no name.
        String assignee = todo.getAssignee() == null ? null : ContactNameFormatter.format(todo.getAssignee());
        ((TextView) view.findViewById(R.id.tv_assign_name)).setText(TextUtils.isEmpty(assignee)
                ? "" : getString(R.string.Assigned_to_, assignee));
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        // The bar shows only the To Do title.
        return bar -> bar.setTitle(R.string.To_Do);
    }
}
