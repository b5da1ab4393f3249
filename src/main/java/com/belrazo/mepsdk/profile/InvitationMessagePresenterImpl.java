/*
 * Reads and writes the user's invitation message as a user tag through the shared profile
 * interactor. On attach the view gets the tag's value straight from the interactor's tag list,
 * with no request; saving updates the existing tag or creates it when none matches. The view is
 * held only between attach and detach or stop, and saving never reports back to it.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.UserTag;
import com.belrazo.util.Log;

/**
 * Keeps the message that invites clients in the user's "invitation_message" tag, the one the
 * client invitation form starts from.
 */
class InvitationMessagePresenterImpl implements InvitationMessageContract.InvitationMessagePresenter {
    private static final String TAG = "InvitationMessage";
    private static final String TAG_NAME = "invitation_message";
    private final ProfileInteractor profile = ProfileInteractorImpl.getInstance();
    private InvitationMessageContract.InvitationMessageView view;

    @Override
    public void attach(InvitationMessageContract.InvitationMessageView view) {
        this.view = view;
        UserTag tag = findTag();
        view.setMessage(tag != null && tag.getValue() != null ? tag.getValue() : "");
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void stop() {
        view = null;
    }

    /** The request goes on after the screen closes; a failure is logged. */
    @Override
    public void saveMessage(String message) {
        ApiBase.Callback<Void> callback = new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "invitation message saved");
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "save invitation message failed, code={}, msg={}", errorCode, errorMessage);
            }
        };
        // The tag is looked up at save time, not kept from attach; a found tag is updated in
        // place, and a new one is created only when no tag has this name.
        UserTag tag = findTag();
        if (tag != null) {
            profile.updateUserTag(tag, message, callback);
        } else {
            profile.createUserTag(TAG_NAME, message, callback);
        }
    }

    /**
     * Returns the first tag whose name is exactly "invitation_message", or null; calling equals on
     * the constant keeps a tag with a null name from throwing.
     */
    private UserTag findTag() {
        for (UserTag tag : profile.getTags()) {
            if (TAG_NAME.equals(tag.getName())) {
                return tag;
            }
        }
        return null;
    }
}
