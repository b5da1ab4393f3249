/*
 * Loads the conversations the current user shares with one contact and hands them to the attached
 * view. initialize must come first, since it binds the interactor to the board request client and
 * the contact; after that every attachView starts a new load. cleanup releases the interactor,
 * while detachView only drops the view.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.UserBinderInteractor;
import com.belrazo.binder.model.api.UserBinderInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Reads the conversations the current user shares with the contact, each time a view attaches.
 */
class SharedConversationsPresenterImpl implements SharedConversationsContract.SharedConversationsPresenter {
    private static final String TAG = "SharedConversations";
    /**
     * Each presenter owns its own interactor instance.
     */
    private final UserBinderInteractor interactor = new UserBinderInteractorImpl();
    private SharedConversationsContract.SharedConversationsView view;

    @Override
    public void initialize(Contact user) {
        interactor.init(BoardRequestClient.getInstance(), user);
    }

    @Override
    public void attachView(SharedConversationsContract.SharedConversationsView view) {
        this.view = view;
        interactor.loadBinders(new ApiBase.Callback<List<UserBinder>>() {
            @Override
            public void onCompleted(List<UserBinder> binders) {
                // Reads the field when the result arrives, so a view detached in the meantime is
                // skipped.
                if (SharedConversationsPresenterImpl.this.view != null) {
                    SharedConversationsPresenterImpl.this.view.showConversations(binders);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // A failure is only logged; the view is not told.
                Log.w(TAG, "load shared conversations failed, code={}, msg={}", errorCode, message);
            }
        });
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        interactor.cleanup();
    }
}
