package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;

import java.util.List;

/**
 * Saves a status template: the edited one is replaced in place, a new one is added at the end.
 */
class EditStatusMessagePresenter implements EditStatusMessageContract.Presenter {
    private final PresenceStatus original;
    private final PresenceManager presenceManager = BelrazoCore.getInstance().getGroupSettingsManager();
    private EditStatusMessageContract.View view;

    /** original is the status being edited, or null for a new one. */
    EditStatusMessagePresenter(PresenceStatus original) {
        this.original = original;
    }

    @Override
    public void attachView(EditStatusMessageContract.View view) {
        this.view = view;
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void stop() {
        view = null;
    }

    @Override
    public void saveStatus(int status, String title, String content) {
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
                    view.close();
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
