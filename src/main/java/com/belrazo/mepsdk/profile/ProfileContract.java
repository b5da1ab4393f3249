package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.OrgMember;

/**
 * Contract between the My Profile tab and ProfilePresenter.
 */
public interface ProfileContract {

    interface ProfileView extends PresenceContract.View {
        void showUser(OrgMember me);

        /** The session was unlinked: the SSO flag is cleared. */
        void resetSsoLogin();
    }

    interface ProfilePresenter extends ExternalProfileContract.Presenter {
        OrgMember getUser();

        void onVoidResult(Void result);
    }
}
