/*
 * Lists the current user's boards that are shared with one contact. init stores the contact, and
 * loadBinders fetches every board from a BinderRepositoryImpl and filters them. cleanup clears the
 * contact, so an answer arriving later is dropped without calling the callback.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads the user's boards from the server and keeps those the other user is a member of. After
 * cleanup, a pending answer is dropped.
 */
public class UserBinderInteractorImpl implements UserBinderInteractor {
    private final BinderEvents binders = new BinderRepositoryImpl();
    private Contact user;

    @Override
    public void init(BoardRequestClient client, Contact user) {
        this.user = user;
    }

    @Override
    public void loadBinders(final ApiBase.Callback<List<UserBinder>> callback) {
        binders.fetchBinders(false, new ApiBase.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> all) {
                // After cleanup, both success and error are swallowed.
                if (user == null) {
                    return;
                }
                List<UserBinder> shared = new ArrayList<>();
                for (UserBinder binder : all) {
                    // Example: a meet with the contact, a conversation with the contact and a
                    // conversation without them give a list of one.
                    if (!binder.isMeet() && !binder.isTransaction() && !binder.isInactive() && hasMember(binder)) {
                        shared.add(binder);
                    }
                }
                callback.onCompleted(shared);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (user != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    private boolean hasMember(UserBinder binder) {
        for (Member member : binder.getMembers()) {
            // The contact's id is the receiver, so a member with a null id simply does not match.
            if (user.getUserId().equals(member.getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cleanup() {
        user = null;
    }
}
