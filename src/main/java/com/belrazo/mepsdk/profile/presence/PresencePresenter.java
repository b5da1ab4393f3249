/*
 * Presenter for the presence settings screen. It combines three fixed preset statuses with the
 * custom status templates held by the core PresenceManager. It registers a template listener at
 * construction and keeps a local copy of the templates, which onTemplatesChanged replaces before
 * asking the view to redraw. The out-of-office display is handed to the profile-level presenter of
 * the same name. Deleting a status saves the remaining templates back to the manager, and
 * selecting one sets it as the user's own status. In both cases progress and errors are shown on
 * the view when one is attached.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class PresencePresenter implements EditPresenceContract.Presenter {

    private static final String TAG = "PresencePresenter";
    /**
     * Always listed first, in this order, ahead of the templates.
     */
    private final PresenceStatus[] statuses = new PresenceStatus[]{PresenceStatus.preset(0),
            PresenceStatus.preset(1),
            PresenceStatus.preset(2)};
    private final PresenceManager coreManager;
    private final com.belrazo.mepsdk.profile.PresencePresenter profilePresence;
    /**
     * Local mirror of the manager's templates; deleteStatus edits this list and saves it.
     */
    private List<PresenceManager.PresenceTemplate> statusList = new ArrayList<>();
    private EditPresenceContract.View view;
    private final PresenceManager.TemplateListener templateListener = new PresenceManager.TemplateListener() {
        @Override
        public void onTemplatesChanged(List<PresenceManager.PresenceTemplate> templates) {
            PresencePresenter.this.statusList.clear();
            PresencePresenter.this.statusList.addAll(templates);
            if (view != null) {
                view.refreshStatuses();
            }
        }
    };

    /**
     * Listener registration here is paired with removal in stop, so stop must run even if no view
     * was ever attached.
     */
    PresencePresenter(OrgMember currentUser) {
        this.profilePresence = new com.belrazo.mepsdk.profile.PresencePresenter(currentUser);
        this.coreManager = BelrazoCore.getInstance().getPresenceManager();

        coreManager.addTemplateListener(templateListener);
        // Fills the copy now so the first refresh in attachView has data before any change event.
        statusList.addAll(coreManager.getTemplates());
    }

    @Override
    public void initialize(Void result) {
        profilePresence.onVoidResult(null);
    }

    @Override
    public void stop() {
        coreManager.removeTemplateListener(templateListener);
        profilePresence.stop();
    }

    /**
     * Refreshes the list at once from the current copy, then starts the profile presenter with the
     * same view.
     */
    @Override
    public void attachView(EditPresenceContract.View view) {
        this.view = view;
        this.view.refreshStatuses();
        profilePresence.start(view);
    }

    @Override
    public void detach() {
        this.view = null;
        this.profilePresence.detach();
    }

    /**
     * For example, with four templates of which one is out-of-office, the result holds the 3
     * presets followed by 3 templates, six entries in all.
     */
    @Override
    public List<PresenceStatus> getStatuses() {
        List<PresenceStatus> ret = new ArrayList<>(statuses.length + statusList.size());
        ret.addAll(Arrays.asList(statuses));
        for (PresenceManager.PresenceTemplate t : statusList) {
            // Templates flagged isOutOfOffice are never shown.
            if (!t.isOutOfOffice()) {
                ret.add(PresenceStatus.fromTemplate(t));
            }
        }
        return ret;
    }

    @Override
    public void deleteStatus(final PresenceStatus status) {
        // Removes only the first matching template, and the loop stops right after removing it. If
        // nothing matches, the unchanged list is still saved.
        for (PresenceManager.PresenceTemplate t : statusList) {
            if (status.matches(t)) {
                statusList.remove(t);
                break;
            }
        }

        if (view != null) {
            view.showProgress();
        }
        // Sends the whole remaining list rather than a single removal; the local list has already
        // been changed before this call.
        coreManager.saveTemplates(statusList, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "delete status(status={}, title={}, content={}) failed, code={}, msg={}",
                        status.status, status.title, status.content, errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode);
                }
            }
        });
    }

    /**
     * Progress is shown before the call and hidden in either callback.
     */
    @Override
    public void setStatus(final PresenceStatus status) {
        boolean isPreset = status.isPreset();
        if (view != null) {
            view.showProgress();
        }

        // Preset statuses are sent without a custom title and content
        coreManager.setSelfStatus(status.status, isPreset ? "" : status.title, isPreset ? "" : status.content,
                new ApiBase.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "set status(status={}) failed, code={}, msg={}", status,
                                errorCode, errorMessage);
                        if (view != null) {
                            view.hideProgress();
                            view.showError(errorCode);
                        }
                    }
                });
    }
}
