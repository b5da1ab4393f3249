package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.mepsdk.profile.UserProfileContract;

/**
 * The chat and call actions of a user's profile: the profile presenter of UserProfileContract,
 * set up with the user and attached to the profile view.
 */
public class ChatMeetHelper extends UserProfileContract.UserProfilePresenter {
    private Contact user;

    /** Must come first: the relation and the shared conversations are looked up for this user. */
    public void setUser(Contact user) {
        this.user = user;
        initialize(user);
    }

    public void setView(UserProfileContract.UserProfileView view) {
        attachView(view);
    }

    /** Opens the conversation with the user, the existing one or a new one. */
    public void startChat() {
        openPrivateChat();
    }

    public void startCall() {
        startMeet();
    }

    /**
     * Chat and call stay hidden while a user on the other side (internal or client) has no active
     * relation with the current user.
     */
    public boolean isHidden() {
        Contact me = ProfileInteractorImpl.getInstance().getCurrentUser();
        return me.isInternalUser() != user.isInternalUser() && !isRelationActive();
    }

    public void detach() {
        detachView();
    }

    public void stop() {
        cleanup();
    }
}
