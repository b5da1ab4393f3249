/*
 * Backs the out-of-office screen: it builds the message list from two presets and a cached copy of
 * the presence templates, and forwards queries and changes to the PresenceManager. The constructor
 * registers a template listener that replaces the cache and asks the view to refresh, so release
 * must be called to remove it. attachView stores the view and starts a status query whose result
 * goes to showStatus. Every callback checks that a view is still attached before touching it, so
 * results that arrive after detachView are dropped. Saving and clearing share one callback that
 * closes the view on success and shows the error code on failure.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class OutOfOfficePresenter implements OutOfOfficeContract.Presenter {
    private static final String TAG = "OutOfOfficePresenter";
    private final PresenceManager presenceManager;
    private final OrgMember currentUser;
    /**
     * Fixed at indexes 0 and 1, and always placed first, so list positions 0 and 1 are the
     * presets.
     */
    private final OooMessageItem[] presets = new OooMessageItem[2];
    private OutOfOfficeStatus.Status currentStatus;
    private OutOfOfficeContract.View view;
    private List<PresenceManager.PresenceTemplate> templates = new ArrayList<>();
    private final ApiBase.Callback<OutOfOfficeStatus.Status> statusCallback = new ApiBase.Callback<OutOfOfficeStatus.Status>() {
        @Override
        public void onCompleted(OutOfOfficeStatus.Status object) {
            onStatusLoaded(object);
        }

        public void onStatusLoaded(OutOfOfficeStatus.Status status) {
            // Without an attached view the status is dropped and currentStatus is left as it was.
            if (view != null) {
                currentStatus = status;
                view.showStatus(status);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // A failed query is only logged, so showStatus is never called for it.
            Log.d(TAG, "query me presence status failed, code={}, msg={}", errorCode, errorMessage);
        }
    };
    private final PresenceManager.TemplateListener templateListener = new PresenceManager.TemplateListener() {
        @Override
        public void onTemplatesChanged(List<PresenceManager.PresenceTemplate> templates) {
            // The cache is replaced, not merged, with whatever the manager reports.
            OutOfOfficePresenter.this.templates.clear();
            OutOfOfficePresenter.this.templates.addAll(templates);
            if (view != null) {
                view.refreshList();
            }
        }
    };
    private final ApiBase.Callback<Void> voidCallback = new ApiBase.Callback<Void>() {
        @Override
        public void onCompleted(Void object) {
            onSuccess(object);
        }

        public void onSuccess(Void status) {
            if (view != null) {
                view.hideProgress();
                view.close();
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            if (view != null) {
                view.hideProgress();
                view.showError(errorCode);
            }
        }
    };

    OutOfOfficePresenter(OrgMember currentUser) {
        this.currentUser = currentUser;
        presets[0] = OooMessageItem.fromIndex(0);
        presets[1] = OooMessageItem.fromIndex(1);
        presenceManager = BelrazoCore.getInstance().getPresenceManager();
        presenceManager.addTemplateListener(templateListener);
        templates.addAll(presenceManager.getTemplates());
    }

    @Override
    public void release() {
        presenceManager.removeTemplateListener(templateListener);
    }

    @Override
    public void attachView(OutOfOfficeContract.View view) {
        this.view = view;
        presenceManager.queryPresence(currentUser, statusCallback);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public List<OooMessageItem> getItems() {
        // Presets come first, then only out-of-office templates. For example, 2 presets and 3
        // templates of which 1 is out-of-office give 3 items; the other templates stay in the
        // cache.
        List<OooMessageItem> list = new ArrayList<>(presets.length + templates.size());
        list.addAll(Arrays.<OooMessageItem>asList(presets));
        for (PresenceManager.PresenceTemplate template : templates) {
            if (!template.isOutOfOffice()) {
                continue;
            }
            list.add(OooMessageItem.fromTemplate(template));
        }
        return list;
    }

    @Override
    public void deleteMessage(final OooMessageItem item) {
        // Only the first matching template is removed, and the cache changes before the server
        // call, whatever its result.
        Iterator<PresenceManager.PresenceTemplate> iterator = templates.iterator();
        while (iterator.hasNext()) {
            PresenceManager.PresenceTemplate template = iterator.next();
            if (item.matches(template)) {
                iterator.remove();
                break;
            }
        }
        if (view != null) {
            view.showProgress();
        }
        // The whole remaining cache is saved, templates that are not out-of-office included.
        presenceManager.saveTemplates(templates, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void object) {
                onSuccess(object);
            }

            public void onSuccess(Void status) {
                if (view != null) {
                    view.hideProgress();
                    view.refreshList();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "delete OOO message(title={}, content={}) failed, code={}, msg={}",
                        item.title, item.content, errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorCode);
                }
            }
        });
    }

    @Override
    public void saveOutOfOffice(long start, long end, OooMessageItem selectedItem) {
        if (view != null) {
            view.showProgress();
        }
        // Only the selected item's index and content are sent; its title is not, and selectedItem
        // must be non-null.
        presenceManager.setOutOfOffice(start, end, selectedItem.index, selectedItem.content, voidCallback);
    }

    @Override
    public void clearOutOfOffice() {
        if (view != null) {
            view.showProgress();
        }
        presenceManager.clearOutOfOffice(voidCallback);
    }

    @Override
    public void onSuccess(Void object) {
    }
}
