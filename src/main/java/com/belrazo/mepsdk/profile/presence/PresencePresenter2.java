/*
 * Shows a list of UserBinder entries, loaded through an interactor bound to one Contact, on a
 * PresenceContract view and keeps it in step with binder deletion events. initialize must run with
 * a non-null contact before attachView, because attachView loads at once and loading throws when
 * no interactor exists. The load result is kept in members only while a view is attached. Deletion
 * events from the repository then remove matching entries from that same list and redraw it.
 * cleanup releases both helpers, and after that loading throws again until initialize runs.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.api.UserBinderInteractor;
import com.belrazo.binder.model.api.UserBinderInteractorImpl;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

class PresencePresenter2 implements
        com.belrazo.binder.model.api.BinderEvents.BinderEventListener,
        PresenceContract.Presenter {

    private static final String TAG = "PresencePresenter2";
    private UserBinderInteractor interactor;
    /**
     * Repository that reports binder events back to this presenter and is asked to refetch binders
     * after each load.
     */
    private BinderEvents presenceManager;
    private Contact binder;
    private PresenceContract.View view;
    /**
     * Same list object that was last passed to the view, so deletions edit the shown list in
     * place.
     */
    private List<UserBinder> members;

    static String getTag() {
        return TAG;
    }

    @Override
    public void initialize(Contact binder) {
        this.binder = binder;
        // A null contact is stored but leaves interactor and repository unset, so a later
        // attachView throws.
        if (binder == null) {
            return;
        }

        interactor = new UserBinderInteractorImpl();
        interactor.init(BoardRequestClient.getInstance(), binder);

        presenceManager = new BinderRepositoryImpl();
        presenceManager.addListener(this);
    }

    @Override
    public void cleanup() {
        // Each helper is released and nulled, so calling cleanup twice does nothing the second
        // time.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }

        if (presenceManager != null) {
            presenceManager.release();
            presenceManager = null;
        }
    }

    /* BEGIN: Implements PresenceContract.Presenter method. */
    @Override
    public void attachView(PresenceContract.View view) {
        this.view = view;
        // Loading starts as soon as a view attaches; there is no separate start call.
        loadMembers();
    }

    @Override
    public void detachView() {
        this.view = null;
    }
    /* END: Implements PresenceContract.Presenter method. */

    public void loadMembers() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        interactor.loadBinders(new ApiBase.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> userBinders) {
                Log.i(TAG, "onCompleted()");
                // A result that arrives after detachView is dropped, and members is not updated
                // either.
                if (view != null) {
                    members = userBinders;
                    view.showMembers(userBinders);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                if (view != null) {
                    // Null tells the view the load failed, while members keeps its earlier value.
                    view.showMembers(null);
                }
            }
        });

        // Asks the repository to refetch; changes it reports come back through the listener
        // methods below.
        if (presenceManager != null){
            presenceManager.fetchBinders(true, null);
        }
    }

    /* BEGIN: Implements BinderEvents.BinderEventListener method. */
    @Override
    public void onUserBindersCreated(List<UserBinder> usersList) {

    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> userBinderIds) {
        // Nothing happens before the first successful load, or when the event carries a null list.
        if (members != null && userBinderIds != null) {
            for (UserBinder userBinder : userBinderIds) {
                // Entries are matched by id, and a new iterator scans members again for each
                // deleted entry; break stops after the first match, so one event entry removes at
                // most one member.
                Iterator<UserBinder> iterator = members.iterator();
                while (iterator.hasNext()) {
                    UserBinder member = iterator.next();
                    if (userBinder.getId().equals(member.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
            // The view is redrawn once after all removals, not once for each entry.
            if (view != null) {
                view.showMembers(members);
            }
        }
    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> userBinderIds) {

    }
    /* END: Implements BinderEvents.BinderEventListener method. */
}
