/*
 * Backs the own-profile screen. The current user is read once from the profile interactor at
 * construction, and a PresencePresenter for that user is built alongside it. attach stores the
 * view, draws the user and starts presence with the same view. Interactor events for local user
 * updates, org changes and completed upgrades redraw the user while a view is attached. Logout
 * shows progress, unlinks the client and, on success, resets the SSO preference.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

class ProfilePresenter implements ProfileContract.ProfilePresenter {

    private final OrgMember user;
    private final ProfileInteractor model;
    private final PresencePresenter presenceController;
    private ProfileContract.ProfileView view;

    ProfilePresenter() {
        model = ProfileInteractorImpl.getInstance();
        user = model.getCurrentUser();
        presenceController = new PresencePresenter(user);

        // Registered here and removed only in stop, so the listener outlives detach; each of its
        // callbacks checks view for null.
        model.addProfileListener(accountListener);
    }

    @Override
    public void logout() {
        if (view != null) {
            view.showProgress();
        }

        // Both outcomes hide progress only if a view is still attached; a failure is only logged.
        MepClient.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                onLogoutCompleted(result);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e("MyProfile", "performLogout: errorCode={}, errorMsg={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }

            public void onLogoutCompleted(Void result) {
                if (view != null) {
                    view.resetSsoLogin();
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public OrgMember getUser() {
        return user;
    }

    @Override
    public void stop() {
        model.removeProfileListener(accountListener);
        presenceController.stop();
    }

    @Override
    public void attach(ProfileContract.ProfileView v) {
        this.view = v;
        this.view.showUser(user);
        // The profile view also serves as the presence view, so presence results reach its
        // showPresence.
        this.presenceController.start(v);
    }

    @Override
    public void detach() {
        this.view = null;
        this.presenceController.detach();
    }

    @Override
    public void onVoidResult(Void result) {

    }

    private final ProfileInteractor.ProfileListener accountListener = new ProfileInteractor.ProfileListener() {
        @Override
        public void onUserLocalUpdated() {
            if (view != null) {
                // Redraws reuse the user captured at construction rather than reading it again
                // from the interactor.
                view.showUser(user);
            }
        }

        @Override
        public void onUpgrading() {

        }

        @Override
        public void onOrgChanged() {
            if (view != null) {
                view.showUser(user);
            }
        }

        @Override
        public void onOrgUpToDate() {

        }

        @Override
        public void onEmailVerified() {

        }

        @Override
        public void onMeetRoomChanged(BinderDetail detail) {

        }

        @Override
        public void onUpgradeCompleted() {
            if (view != null) {
                view.showUser(user);
            }
        }
    };
}
