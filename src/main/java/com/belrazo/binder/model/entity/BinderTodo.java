package com.belrazo.binder.model.entity;

/**
 * A to-do: an item of a binder (or of the user's own to-do list) that stands for the to-do
 * object, which holds its title, description, flags, dates, assignee and mentions.
 */
public class BinderTodo extends BinderEntity {

    public BinderTodo() {
    }

    public BinderTodo(String objectId, String id) {
        super(objectId, id);
    }

    /** The to-do's title. */
    public String getName() {
        return getStringProperty("name");
    }

    public String getNote() {
        return getStringProperty("note");
    }

    /** Whether it is marked important. */
    public boolean isMarked() {
        return getBooleanProperty("is_marked");
    }

    public boolean isCompleted() {
        return getBooleanProperty("is_completed");
    }

    /** The due date in ms, 0 for none. */
    public long getDueDate() {
        return getLongProperty("due_date");
    }

    /** When the creator is reminded, in ms, 0 for none. */
    public long getReminder() {
        return getLongProperty("reminder");
    }

    /** The assigned user, or null when unassigned. */
    public Contact getAssignee() {
        String userId = getStringProperty("assignee");
        if (userId == null) {
            return null;
        }
        Contact user = new Contact();
        user.setUserId(userId);
        return user;
    }
}
