/*
 * Gives its view the entry list it was built with as soon as the view attaches, and saves a list
 * the view hands back as one encoded string in the shared settings.
 */
package com.belrazo.binder.ui.apps;

import android.content.SharedPreferences;

import com.belrazo.binder.ui.vo.FileEntry;

import java.util.List;

/**
 * Saves the entries' states in the settings under "ids-v2", where every binder's add entries
 * are read from (see {@link EntryConfig.EntryStates#loadStates}).
 */
public class RepositoriesPresenterImpl implements RepositoriesPresenter {
    private final SharedPreferences settings;
    private final List<FileEntry> entries;
    private RepositoriesView view;

    public RepositoriesPresenterImpl(SharedPreferences settings, List<FileEntry> entries) {
        this.settings = settings;
        this.entries = entries;
    }

    @Override
    public void attach(RepositoriesView view) {
        this.view = view;
        view.setEntries(entries);
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void destroy() {
        view = null;
    }

    @Override
    public void saveEntries(List<FileEntry> entries) {
        // apply() updates the in-memory settings at once and writes to disk in the background, so
        // a read right after sees the new string; the list this presenter holds is left as it was.
        settings.edit().putString("ids-v2", RepositoriesFragment.encodeEntries(entries)).apply();
    }
}
