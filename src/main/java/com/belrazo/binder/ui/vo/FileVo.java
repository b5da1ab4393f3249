/*
 * Carries a document's place plus a signature flag, and rebuilds either a Document or a
 * SignatureFile from that same place; getId and setId are the item id under another name.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.SignatureFile;

import org.parceler.Parcel;

/** A page document handed to the rearrange screen, and whether it is a signature file. */
@Parcel
public class FileVo extends EntityVO {
    boolean signatureFile;

    public String getId() {
        return itemId;
    }

    public void setId(String id) {
        itemId = id;
    }

    public boolean isSignatureFile() {
        return signatureFile;
    }

    public void setSignatureFile(boolean signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * Builds a fresh Document on each call, whose object id is null if none was set.
     */
    public Document getDocument() {
        Document doc = new Document();
        doc.setObjectId(objectId);
        doc.setId(itemId);
        return doc;
    }

    public SignatureFile getSignatureFile() {
        return new SignatureFile(objectId, itemId);
    }
}
