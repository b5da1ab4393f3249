package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

/**
 * The current user's conversations that one other user is a member of too.
 */
public interface UserBinderInteractor {

    void init(BoardRequestClient client, Contact user);

    /** The shared conversations, meets and approval flows left out. */
    void loadBinders(ApiBase.Callback<List<UserBinder>> callback);

    void cleanup();
}
