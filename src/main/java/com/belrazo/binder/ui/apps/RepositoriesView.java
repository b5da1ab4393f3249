package com.belrazo.binder.ui.apps;

import com.belrazo.binder.ui.vo.FileEntry;

import java.util.List;

/**
 * The screen that switches add entries on and off.
 */
public interface RepositoriesView {
    void setEntries(List<FileEntry> entries);
}
