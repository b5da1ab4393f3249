package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;

import java.util.List;

/**
 * Saves a presence template for the status and out-of-office message editors: the edited one is
 * replaced in place, a new one is added at the end.
 */
abstract class TemplatePresenter<V extends BaseView> {
    /** The template being edited. */
    interface Original {
        boolean matches(PresenceManager.PresenceTemplate template);
    }

    private final Original original;
    private final PresenceManager presenceManager = BelrazoCore.getInstance().getPresenceManager();
    V view;

    /** original is the template being edited, or null for a new one. */
    TemplatePresenter(Original original) {
        this.original = original;
    }

    public void attachView(V view) {
        this.view = view;
    }

    /** Closes the editor once the templates are saved. */
    abstract void close(V view);

    void save(int status, String title, String content) {
        List<PresenceManager.PresenceTemplate> templates = presenceManager.getTemplates();
        PresenceManager.PresenceTemplate template = new PresenceManager.PresenceTemplate(status, title, content);
        int at = -1;
        for (int i = 0; original != null && i < templates.size(); i++) {
            if (original.matches(templates.get(i))) {
                at = i;
                break;
            }
        }
        if (at >= 0) {
            templates.set(at, template);
        } else {
            templates.add(template);
        }
        view.showProgress();
        presenceManager.saveTemplates(templates, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    close(view);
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
