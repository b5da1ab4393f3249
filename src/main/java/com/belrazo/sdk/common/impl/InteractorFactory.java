package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.api.ContactsService;
import com.belrazo.binder.model.api.ContactsServiceImpl;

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
}
