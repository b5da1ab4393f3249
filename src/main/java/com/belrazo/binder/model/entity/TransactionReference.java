/*
 * An entity whose "items" list ids become plain entities of the same object, and whose deletion is
 * read from a flag.
 */
package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction a step refers to, with the items it holds.
 */
public class TransactionReference extends BaseEntity {

    public TransactionReference(String objectId, String id) {
        super(objectId, id);
    }

    /**
     * Empty, not null, when the list is missing.
     */
    public List<BaseEntity> getItems() {
        List<BaseEntity> items = new ArrayList<>();
        List<String> ids = getList("items");
        if (ids != null) {
            for (String itemId : ids) {
                items.add(new BaseEntity(objectId, itemId));
            }
        }
        return items;
    }

    public boolean isDeleted() {
        return getBooleanProperty("is_deleted");
    }
}
