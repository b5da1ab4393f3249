package com.belrazo.binder.model.entity;

/**
 * A tag of a board: a name and a value.
 */
public class Tag extends BaseEntity {

    public String getName() {
        return getStringProperty("name");
    }

    /** The tag's value (not its id). */
    @Override
    public String getValue() {
        return getStringProperty("value");
    }
}
