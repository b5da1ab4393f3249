package com.belrazo.binder.ui.apps;

import com.belrazo.binder.ui.vo.FileEntry;

import java.util.List;

/**
 * Shows the add entries a binder offers.
 */
public interface ImportView {
    void setEntries(List<FileEntry> entries);
}
