/*
 * A Contact subclass that adds nothing and only passes both constructors through.
 */
package com.belrazo.binder.model.entity;

public class SimpleContact extends Contact {
    public SimpleContact() {
        super();
    }

    public SimpleContact(String objectId, String id) {
        super(objectId, id);
    }
}
