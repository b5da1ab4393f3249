package com.belrazo.binder.ui.apps;

import com.belrazo.binder.ui.vo.FileEntry;

import java.util.List;

/**
 * Builds a binder's add entries and keeps them up to date while it listens.
 */
public interface ImportPresenter {

    /** Starts following changes of the entries the user switched on or off. */
    void startListening(String binderId);

    void stopListening();

    void attach(ImportView view);

    void detach();

    /** Every entry the binder supports, switched on or not. */
    List<FileEntry> getEntries();

    /** Reads the org's settings again and rebuilds the entries. */
    void refresh(boolean top);
}
