package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.api.ContactsService;
import com.belrazo.binder.model.api.ContactsServiceImpl;
import com.belrazo.binder.model.api.UserCallLogsInteractor;
import com.belrazo.binder.model.api.UserCallLogsInteractorImpl;

/**
 * Makes the interactors the SDK's public calls go through.
 */
public final class InteractorFactory {
    private static final InteractorFactory INSTANCE = new InteractorFactory();

    public static InteractorFactory getInstance() {
        return INSTANCE;
    }

    public LoginInteractor makeLoginInteractor() {
        return new LoginInteractor();
    }

    public MyProfileInteractor makeMyProfileInteractor() {
        return new MyProfileInteractor();
    }

    /** Contacts of the linked user; the caller inits it with the session's client. */
    public ContactsService makeUserContactsInteractor() {
        return new ContactsServiceImpl();
    }

    /** The linked user's boards and meets. */
    public UserBindersInteractor makeUserBindersInteractor() {
        return new UserBindersInteractor();
    }

    /** The linked user's call log; the caller inits it with the user. */
    public UserCallLogsInteractor makeUserCallLogsInteractor() {
        return new UserCallLogsInteractorImpl();
    }
}
