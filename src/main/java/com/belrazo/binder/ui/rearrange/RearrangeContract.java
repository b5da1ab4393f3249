package com.belrazo.binder.ui.rearrange;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderFilesApi;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.ui.base.BaseView;

import org.apache.commons.io.FilenameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rearrange screen and its presenter: a file's pages are shown, and the rearranged pages are
 * saved as a new file of the same board.
 */
public interface RearrangeContract {

    interface RearrangeView extends BaseView {
        void showPages(List<FileItem> pages);

        /** Tells the user the new file is on its way, and closes. */
        void showTip();
    }

    class RearrangePresenter {
        private final BinderFilesApi files = new BinderFilesApi();
        private Document document;
        private RearrangeView view;

        public void init(Document document) {
            this.document = document;
        }

        public void onViewCreate(RearrangeView view) {
            this.view = view;
            if (document != null) {
                view.showPages(document.getPages());
            }
        }

        public void onViewDestroy() {
            view = null;
        }

        public void cleanup() {
            document = null;
        }

        /** Whether the file's board has a file of that name; 404 without a file. */
        public void checkFileExists(String name, ApiBase.Callback callback) {
            if (document == null) {
                callback.onError(404, "No file");
                return;
            }
            files.exists(document.getObjectId(), name, callback);
        }

        /** Saves the pages, in their order, as a new file named baseName with the file's extension. */
        public void createFile(List<FileItem> pages, String baseName) {
            List<String> refs = new ArrayList<>();
            for (FileItem page : pages) {
                refs.add(page.getObjectId() + "/" + page.getId());
            }
            String extension = FilenameUtils.getExtension(document.getName());
            String name = baseName + "." + (extension.isEmpty() ? "pdf" : extension);
            if (view != null) {
                view.showProgress();
            }
            files.createFromPages(document.getObjectId(), refs, name, new ApiBase.Callback<String>() {
                @Override
                public void onCompleted(String fileId) {
                    if (view != null) {
                        view.hideProgress();
                        view.showTip();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                        view.showError(message);
                    }
                }
            });
        }
    }
}
