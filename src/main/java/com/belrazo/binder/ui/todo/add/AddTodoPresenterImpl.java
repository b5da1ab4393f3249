package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Creates a to-do in the binder with TODO_CREATE; the form closes once the server took it.
 */
public class AddTodoPresenterImpl implements AddTodoPresenter {
    private final Sdk sdk = BoardRequestClient.getSdk();
    private UserBinder binder;
    private AddTodoView view;

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
    }

    @Override
    public void attachView(AddTodoView view) {
        this.view = view;
        BinderDetail board = new BinderDetail();
        board.setBinderId(binder.getBoardId());
        view.onMembersLoaded(board.getMembers());
        List<UserContact> contacts = new ArrayList<>();
        // Contact ids come from the signed-in user's "contacts" list property; a null list leaves
        // the contacts empty.
        List<String> ids = sdk.getListProperty(sdk.getUserId(), "", "contacts");
        if (ids != null) {
            for (String id : ids) {
                contacts.add(new UserContact(sdk.getUserId(), id));
            }
        }
        view.onContactsLoaded(contacts);
        // Called last, after both members and contacts have been handed to the view.
        view.updateSaveButton();
    }

    @Override
    public void detachView() {
        view = null;
    }

    /** A to-do needs a binder to go to. */
    @Override
    public boolean isInputValid() {
        return binder != null;
    }

    @Override
    public void createTodo(String title, String description, boolean important, long dueDate, Contact assignee,
                           long remindTime, List<String> mentions) {
        Request req = new Request("TODO_CREATE");
        req.setId(UUID.randomUUID().toString());
        req.put("board_id", binder.getBoardId());
        req.put("name", title);
        req.put("note", description);
        req.put("is_marked", important);
        req.put("due_date", dueDate);
        req.put("reminder", remindTime);
        // When there is no assignee, null is passed to put for this field.
        req.put("assignee", assignee == null ? null : assignee.getUserId());
        req.put("mentions", mentions);
        if (view != null) {
            view.showProgress();
        }
        // A reply that arrives after detachView finds no view and is ignored.
        sdk.send(req, (response, id) -> {
            if (view == null) {
                return;
            }
            view.hideProgress();
            if (response.isSuccess()) {
                // Success closes the form through onCancel, the same call the view uses for
                // closing.
                view.onCancel();
            } else {
                view.showError(response.getErrorMessage());
            }
        });
    }
}
