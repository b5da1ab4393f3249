package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * The new to-do form.
 */
public interface AddTodoView extends BaseView {

    void onFormChanged();

    void updateSaveButton();

    /** The binder's members, who may be mentioned or assigned. */
    void onMembersLoaded(List<Member> members);

    /** The user's contacts, who may be mentioned. */
    void onContactsLoaded(List<UserContact> contacts);

    /** Closes the form. */
    void onCancel();
}
