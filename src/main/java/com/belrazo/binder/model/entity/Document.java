package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A file of a board (or one shared in a meet): an item of the board standing for the file
 * object, which holds its name and its pages.
 */
public class Document extends BaseEntity {

    public Document() {
    }

    public Document(String boardId, String fileId) {
        super(boardId, fileId);
    }

    public String getName() {
        return getStringProperty("name");
    }

    /** The pages in order; each is an item of the file object. */
    public List<FileItem> getPages() {
        List<FileItem> pages = new ArrayList<>();
        List<String> ids = getList("pages");
        if (ids != null) {
            for (String page : ids) {
                pages.add(new FileItem(getId(), page));
            }
        }
        return pages;
    }

    /** Whether the file is no longer in its board. */
    public boolean isDeleted() {
        List<String> files = sdk().getListProperty(objectId, "", "files");
        return files == null || !files.contains(getId());
    }
}
