package com.belrazo.binder.model.entity;

/**
 * A board file that is signed (a document with signers).
 */
public class SignatureFile extends Document {

    public SignatureFile(String boardId, String fileId) {
        super(boardId, fileId);
    }
}
