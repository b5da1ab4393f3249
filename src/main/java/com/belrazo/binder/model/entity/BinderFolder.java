package com.belrazo.binder.model.entity;

/**
 * A folder of a binder's files: an item of the board.
 */
public class BinderFolder extends BaseEntity {

    public BinderFolder(String boardId, String folderId) {
        super(boardId, folderId);
    }
}
