/*
 * Declares the operations on board items: loading them, adding a member, creating, updating,
 * deleting, renaming, assigning an item to a folder, plus getId and close. Most operations report
 * back through a Callback or one of the three nested listener types rather than a return value,
 * while deleteItem and renameItem take neither.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.BoardItem;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ItemFolder;

import java.util.List;

/**
 * Interface for retrieving and changing board items
 */
public interface ItemService extends ApiBase {

    String getId();

    void retrieveItems(Callback<List<BoardItem>> callback);

    void addMember(Contact contact, ListListener listener);

    void createItem(ItemFolder to, CreateListener listener);

    void updateItem(BoardItem item, ItemListener listener);

    void deleteItem(BoardItem item);

    void renameItem(BoardItem item, String newName);

    /**
     * Takes a message string alongside the target folder, and reports completion through a
     * Callback<Void>, so only success or an error code and message come back.
     */
    void assignItem(BoardItem item, ItemFolder folder, String msg, Callback<Void> callback);

    void close();

    /**
     * Item list listener
     */
    interface ListListener {

        void onLoaded(List<BoardItem> items);

        void onAdded(List<BoardItem> items);

        void onRemoved(List<BoardItem> items);
    }

    /**
     * Item listener
     */
    interface ItemListener {

        void onItemUpdated(BoardItem ie);

        void onError(int code, String message);
    }

    /**
     * Item creation listener
     */
    interface CreateListener {

        void onError(int code, String message);

        void onCreated(ItemFolder folder);
    }
}
