/*
 * Holds a logged scanned file's location, scanner type and file type, each stored as given through
 * its own setter.
 */
package com.belrazo.binder.ui.activitylog;

/** The details of a scanned file, as logged. */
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
