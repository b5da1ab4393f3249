package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.UserBinder;

import java.util.Collection;
import java.util.List;

/**
 * The current user's boards and their changes.
 */
public interface BinderEvents extends ApiBase {

    interface BinderEventListener {
        void onBindersCreated(List<UserBinder> binders);

        void onBindersUpdated(List<UserBinder> binders);

        void onBindersDeleted(List<UserBinder> binders);
    }

    void addListener(BinderEventListener listener);

    void removeListener(BinderEventListener listener);

    /** All of the user's boards, meets included, read from the server. */
    void fetchBinders(boolean refresh, Callback<Collection<UserBinder>> callback);

    void release();
}
