/*
 * Keeps the binder from setUserBinder and the view from attachView, and uploads a saved note file
 * through BinderFilesApi; setUserBinder must come before createWebNote. On success the file id is
 * logged and handed to the caller's callback. On error the message is logged, shown on the view
 * and handed on to the callback as well.
 */
package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderFilesApi;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.util.Log;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

/**
 * Uploads saved notes into the binder with BOARD_UPLOAD_FILE.
 */
public class WEditorPresenterImpl implements WEditorPresenter {
    private static final String TAG = "WEditorPresenterImpl";
    private UserBinder binder;
    private WEditorView view;

    @Override
    public void setUserBinder(UserBinder binder) {
        this.binder = binder;
    }

    @Override
    public void attachView(WEditorView view) {
        this.view = view;
    }

    @Override
    public void createWebNote(BinderFolder folder, String path, String fileName, int width, int height,
                              final ApiBase.Callback<String> callback) {
        // Without a binder nothing is uploaded and the callback is never called.
        if (binder == null) {
            Log.w(TAG, "createWebNote: no binder for {}", fileName);
            return;
        }
        // The extension comes from the saved file, so fileName "Minutes" with path "/notes/a.html"
        // gives "Minutes.html"; a path with no extension gives "Minutes.".
        String name = fileName + "." + FilenameUtils.getExtension(path);
        new BinderFilesApi().upload(binder.getBoardId(), folder == null ? null : folder.getItemId(), new File(path), name,
                new ApiBase.Callback<String>() {
                    @Override
                    public void onCompleted(String fileId) {
                        Log.i(TAG, "createWebNote: {} uploaded as {}", name, fileId);
                        if (callback != null) {
                            callback.onCompleted(fileId);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.w(TAG, "createWebNote: code={}, msg={}", errorCode, message);
                        // The view stays null until attachView is called, so errors before then
                        // reach only the log and the callback.
                        if (view != null) {
                            view.showError(message);
                        }
                        if (callback != null) {
                            callback.onError(errorCode, message);
                        }
                    }
                });
    }
}
