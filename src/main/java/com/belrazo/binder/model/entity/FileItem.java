package com.belrazo.binder.model.entity;

/**
 * A file of a board or meet, or one page of a file (an item of the file object).
 */
public class FileItem extends BaseEntity {

    public FileItem() {
    }

    public FileItem(String fileId, String pageId) {
        super(fileId, pageId);
    }

    /** What the page shows: 0 a document page, 60 a web page. */
    public int getFileType() {
        return getIntProperty("file_type");
    }

    /** The local path of the page's thumbnail, or null. */
    public String getThumbnail() {
        return getStringProperty("thumbnail");
    }

    public boolean hasThumbnail() {
        String path = getThumbnail();
        return path != null && !path.isEmpty();
    }
}
