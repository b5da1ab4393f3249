package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;

/**
 * The linked user's profile and the end of the link.
 */
public class MyProfileInteractor {

    public OrgMember getCurrentUser() {
        return ProfileInteractorImpl.getInstance().getCurrentUser();
    }

    /** Logs out on the server; the profile's subscriptions end with it. */
    public void logout(final ApiBase.Callback<Void> callback) {
        ProfileInteractorImpl.getInstance().logout(new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                ProfileInteractorImpl.getInstance().release();
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /** Ends the session on this device only, without telling the server. */
    public void localLogout(ApiBase.Callback<Void> callback) {
        ProfileInteractorImpl.getInstance().release();
        BoardRequestClient.getSdk().localLogout();
        if (callback != null) {
            callback.onCompleted(null);
        }
    }
}
