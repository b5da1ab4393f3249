/*
 * Drives the edit-profile screen: it reads the signed-in user once at construction, shows that
 * user on attach, and on save sends only what differs from it. Changed text fields go out together
 * in one updateUserInfo call, with unchanged ones passed as null, and a new picture goes in a
 * separate updateUserProfilePicture call. pendingSaves counts those outstanding requests; the view
 * gets onSaved when the count falls to zero, or showError on a failure. Each save wraps its
 * callbacks with a generation number so late results from an earlier save cannot touch the new
 * count.
 */
package com.belrazo.mepsdk.profile.edit;

import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.util.Log;

public final class EditProfilePresenterImpl implements EditProfileContract.EditProfilePresenter {
    private static final String TAG = "EditProfilePresenterImpl";

    private EditProfileContract.EditProfileView view;
    /**
     * Snapshot from the constructor; both the initial form and every saveProfile comparison use
     * this object.
     */
    private final OrgMember currentUser;
    private final ProfileInteractor sessionManager;
    /**
     * Outstanding requests for the current save: 0, 1 or 2, reset at the start of each save.
     */
    private int pendingSaves = 0;
    /**
     * Incremented on each saveProfile call; results of requests from earlier calls are ignored.
     */
    private int saveGeneration = 0;

    /**
     * Reached only through the generation wrapper. Example: two requests set pendingSaves to 2;
     * the first success drops it to 1 and nothing shows, the second drops it to 0 and the view
     * hides progress and closes via onSaved.
     */
    private final ApiBase.Callback<Void> saveCallback = new ApiBase.Callback<Void>() {
        @Override
        public void onCompleted(Void data) {
            --pendingSaves;
            if (pendingSaves <= 0 && view != null) {
                view.hideProgress();

                view.onSaved();
            }
        }

        @Override
        public void onError(int errorCode, String message) {
            Log.e(TAG, "save failed, code={}, msg={}", errorCode, message);
            if (view != null) {
                view.hideProgress();

                view.showError(errorCode);
            }
        }
    };

    public EditProfilePresenterImpl() {
        sessionManager = ProfileInteractorImpl.getInstance();
        currentUser = sessionManager.getCurrentUser();
    }

    @Override
    public void start(Void data) {
    }

    /**
     * stop and detach both drop the view, so later callbacks skip UI work; saveProfile itself
     * calls the view without a check and needs one attached.
     */
    @Override
    public void stop() {
        this.view = null;
    }

    @Override
    public void attach(EditProfileContract.EditProfileView view) {
        this.view = view;

        view.showUser(currentUser);
    }

    @Override
    public void detach() {
        this.view = null;
    }

    /**
     * Each text argument must be non-null because equals is called on it. Any mismatch counts as a
     * change: a stored null title with an empty field gives "".equals(null) false and sends "" as
     * the new title.
     */
    @Override
    public void saveProfile(String firstName, String lastName, String title, String pnone, String extension, String imgSmall, String imgMedium, String imgLarge) {
        // Zeroing the count and bumping the generation together means results still in flight from
        // an earlier save fail the generation check instead of lowering the new count.
        pendingSaves = 0;
        final int generation = ++saveGeneration;
        ApiBase.Callback<Void> callback = new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                if (generation == saveGeneration) {
                    saveCallback.onCompleted(data);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (generation == saveGeneration) {
                    saveCallback.onError(errorCode, message);
                }
            }
        };

        boolean updateName = false;
        boolean updateTitle = false;
        boolean updatePhone = false;
        boolean updatePhoneExt = false;
        boolean updatePic = false;

        String originFName = currentUser.getFirstName();
        String newFName = null;
        if (!firstName.equals(originFName)) {
            newFName = firstName;
            updateName = true;
        }

        String originLName = currentUser.getLastName();
        String newLName = null;
        if (!lastName.equals(originLName)) {
            newLName = lastName;
            updateName = true;
        }

        String originTitle = currentUser.getTitle();
        String newTitle = null;
        if (!title.equals(originTitle)) {
            newTitle = title;
            updateTitle = true;
        }

        String originPhone = currentUser.getPhoneNumber();
        String newPhone = null;
        if (!pnone.equals(originPhone)) {
            newPhone = pnone;
            updatePhone = true;
        }

        String originPhoneExt = currentUser.getExtensionPhoneNumber();
        String newPhoneExt = null;
        if (!extension.equals(originPhoneExt)) {
            newPhoneExt = extension;
            updatePhoneExt = true;
        }

        // One non-empty encoding is enough to send a picture update; all three strings are passed
        // on as they are.
        if (!TextUtils.isEmpty(imgSmall) || !TextUtils.isEmpty(imgMedium) || !TextUtils.isEmpty(imgLarge)) {
            updatePic = true;
        }

        // One request updates all user info fields together
        if (updateName || updateTitle || updatePhone || updatePhoneExt) {
            ++pendingSaves;
        }
        if (updatePic) {
            ++pendingSaves;
        }
        // With nothing changed the view closes at once, with no progress shown and no request
        // sent.
        if (pendingSaves == 0) {
            view.onSaved();
        } else {
            view.showProgress();
            //Update the user info
            if (updateName || updateTitle || updatePhone || updatePhoneExt) {
                sessionManager.updateUserInfo(newFName, newLName, newTitle, newPhone, newPhoneExt, callback);
            }

            //Update the avatar
            if (updatePic) {
                sessionManager.updateUserProfilePicture(imgSmall, imgMedium, imgLarge, callback);
            }
        }
    }
}
