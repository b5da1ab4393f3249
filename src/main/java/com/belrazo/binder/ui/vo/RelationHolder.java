/*
 * Stores a relation's object id and item id and rebuilds a ContactMember from them; getRelation
 * gives null until setRelation has filled the object id.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.ContactMember;

import org.parceler.Parcel;

/** A relation handed to the external invite screen. */
@Parcel
public class RelationHolder extends EntityVO {

    public void setRelation(ContactMember relation) {
        objectId = relation.getObjectId();
        itemId = relation.getItemId();
    }

    public ContactMember getRelation() {
        return objectId == null ? null : new ContactMember(objectId, itemId);
    }
}
