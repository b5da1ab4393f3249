/*
 * Contact subclass that reads sequence, completion and order number from its property store on
 * every call, with no caching.
 */
package com.belrazo.binder.model.entity;

/**
 * Defines the Sequenced Item object
 */
public class SequencedItem extends Contact {

    @Deprecated
    public SequencedItem() {
        super();
    }
    public SequencedItem(String orgId, String entityId) {
        super(orgId, entityId);
    }

    @Override
    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public boolean isCompleted() {
        // Completed only at status exactly 30, not at higher values.
        return super.getPropertyIntValue("status") == 30;
    }

    public float getOrderNumber() {
        return super.getPropertyFloatValue("order_number", Float.MAX_VALUE);
    }
}
