/*
 * Wraps a contact with selection and enabled flags for list use; its identity comes from the
 * wrapped contact, as equals and hashCode both delegate to it.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Contact;

// This class is not thread safe.
public class ItemHolder<T extends Contact> {
    private T item;

    /**
     * New holders start unselected and enabled.
     */
    private boolean selected = false;

    private boolean enabled = true;

    public T getItem() {
        return item;
    }

    private ItemHolder(T item) {
        setItem(item);
    }

    private void setItem(T item) {
        this.item = item;
    }

    /**
     * The constructor is private, so this is the only way to build a holder; it returns null for
     * null input or for any entity that is not a Contact, and callers must check for that.
     */
    public static ItemHolder wrap(BaseEntity bm) {
        if (bm == null) {
            return null;
        }
        if (bm instanceof Contact) {
            return new ItemHolder<>((Contact) bm);
        } else {
            return null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A holder matches a holder of an equal item, or the bare item.
        return getItem().equals(o instanceof ItemHolder ? ((ItemHolder) o).getItem() : o);
    }

    @Override
    public int hashCode() {
        return getItem().hashCode();
    }
}
