package com.belrazo.binder.ui.apps;

import com.belrazo.binder.ui.vo.FileEntry;

import java.util.List;

/**
 * Shows the add entries to its view and saves which of them are switched on.
 */
public interface RepositoriesPresenter {
    void attach(RepositoriesView view);

    void detach();

    void destroy();

    void saveEntries(List<FileEntry> entries);
}
