/*
 * Category entity of a binder: name and sequence are read from stored properties, and a category
 * type of 0 marks the default category.
 */
package com.belrazo.binder.model.entity;

public class BinderCategory extends BaseEntity {
    private int index;

    public String getName() {
        return super.getStringProperty("name");
    }

    public boolean isDefaultCategory() {
        return super.getIntProperty("category_type") == 0;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getSequence() {
        return super.getLongProperty("sequence");
    }
}
