/*
 * Keeps a presence view in step with one contact's presence status. start runs a one-time query
 * through the core presence manager and, only when the contact is the signed-in user, also
 * subscribes to live changes. The query callback and the change listener both forward results to
 * the same view field. stop and detach clear that field, so results that arrive after teardown are
 * dropped rather than shown.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

public class PresencePresenter implements PresenceContract.Presenter {
    private static final String TAG = PresencePresenter.class.getSimpleName();
    private final Contact user;
    private final PresenceManager presenceManager;
    private PresenceContract.View view;
    /**
     * Query results can arrive after stop or detach; the null check on view makes them no-ops
     * then.
     */
    private final ApiBase.Callback<OutOfOfficeStatus.Status> presenceCallback = new ApiBase.Callback<OutOfOfficeStatus.Status>() {
        @Override
        public void onCompleted(OutOfOfficeStatus.Status result) {
            onPresenceQueried(result);
        }

        public void onPresenceQueried(OutOfOfficeStatus.Status result) {
            if (view != null) {
                view.showPresence(result);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.d(TAG, "query user(id={}) presence status failed, code={}, msg={}",
                    PresencePresenter.this.user, errorCode, errorMessage);
        }
    };
    private final PresenceManager.PresenceListener presenceListener = new PresenceManager.PresenceListener() {
        @Override
        public void onPresenceChanged(OutOfOfficeStatus.Status presenceInfo) {
            if (view != null) {
                view.showPresence(presenceInfo);
            }
        }
    };

    public PresencePresenter(Contact user) {
        this.user = user;

        BelrazoCore core = BelrazoCore.getInstance();
        presenceManager = core.getPresenceManager();
    }

    @Override
    public void stop() {
        // stop and detach do the same two steps, so whichever lifecycle hook runs first
        // unsubscribes and drops the view.
        presenceManager.removePresenceListener(presenceListener);
        view = null;
    }

    @Override
    public void start(PresenceContract.View v) {
        view = v;

        presenceManager.queryPresence(user, presenceCallback);
        // Live updates are subscribed only for the signed-in user; other contacts get just the
        // single query result.
        if (user.isMyself()) {
            presenceManager.addPresenceListener(presenceListener);
        }
    }

    @Override
    public void detach() {
        presenceManager.removePresenceListener(presenceListener);
        view = null;
    }


    @Override
    public void onVoidResult(Void result) {

    }
}
