package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Puts a saved note into its binder.
 */
public interface WEditorPresenter extends Presenter<WEditorView, Void> {

    /** The binder notes go to; null for none. */
    void setUserBinder(UserBinder binder);

    /**
     * Uploads the note saved at path into the binder, in the folder when there is one, named
     * fileName plus the file's extension.
     *
     * @param width  the page width the note is shown at, 0 for the default
     * @param height the page height, 0 for the default
     */
    void createWebNote(BinderFolder folder, String path, String fileName, int width, int height,
                       ApiBase.Callback<String> callback);
}
