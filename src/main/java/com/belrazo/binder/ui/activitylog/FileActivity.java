package com.belrazo.binder.ui.activitylog;

/**
 * The activity log's payload for a file scanned into the app, where and how; sent as JSON.
 */
public class FileActivity {
    private String location;
    private String scannerType;
    private String fileType;

    public void setLocation(String location) {
        this.location = location;
    }

    public void setScannerType(String scannerType) {
        this.scannerType = scannerType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
