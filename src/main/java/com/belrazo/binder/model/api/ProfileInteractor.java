/*
 * Declares the current user's profile API. It covers reads of user and org facts such as id,
 * email, role and tags, and callback-based updates of names, phone, pictures, password, signature
 * and initials. It also covers meeting-room subscription by meet key and three listener kinds,
 * each added and removed in pairs. release ends the interactor.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.GroupSubscription;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRole;

import org.json.JSONObject;

import java.util.List;

/**
 * The current user's profile: fields, pictures, signature and initials, tags, role, personal
 * meeting room, and the session's events.
 */
public interface ProfileInteractor extends ApiBase {

    /**
     * Profile events carry no data except the meeting room passed to onMeetRoomChanged.
     */
    interface ProfileListener {
        void onOrgChanged();

        void onMeetRoomChanged(BinderDetail room);

        void onUpgradeCompleted();

        void onEmailVerified();

        void onUserLocalUpdated();

        void onUpgrading();

        void onOrgUpToDate();
    }

    /**
     * Each tag change delivers the single tag it concerns.
     */
    interface TagListener {
        void onTagCreated(UserTag tag);

        void onTagDeleted(UserTag tag);

        void onTagUpdated(UserTag tag);
    }

    interface RoleListener {
        void onRoleUpdated(UserRole role);
    }

    void addProfileListener(ProfileListener listener);

    void removeProfileListener(ProfileListener listener);

    void addTagListener(TagListener listener);

    void removeTagListener(TagListener listener);

    void addRoleListener(RoleListener listener);

    void removeRoleListener(RoleListener listener);

    /**
     * Subscribing and unsubscribing use the same meet key, and the callback receives the room's
     * detail.
     */
    void subscribeMeetRoom(String meetKey, Callback<BinderDetail> callback);

    void unsubscribeMeetRoom(String meetKey);

    void release();

    /**
     * There are two overloads: the short one sets the names and one phone, and the long one adds a
     * title and an extension number.
     */
    void updateUserInfo(String firstName, String lastName, String phone, Callback<Void> callback);

    void updateUserInfo(String firstName, String lastName, String title, String phoneNumber,
                         String extensionPhoneNumber, Callback<Void> callback);

    void updateUserInitialsText(String initials, Callback<Void> callback);

    void updateUserProfilePicture(String path, String path2x, String path4x, Callback<Void> callback);

    /**
     * Both logout forms return an int as well as completing the callback.
     */
    int logout(Callback<Void> callback);

    int logoutWithNotification(Callback<Void> callback);

    OrgMember getCurrentUser();

    boolean isAdmin();

    String getUserId();

    String getOrgId();

    boolean hasBoardOwnerDelegate();

    String getUserEmail();

    boolean isVerified();

    boolean isTrial();

    String getUserTitle();

    String getPhoneNumber();

    /**
     * A tag is created from a key and a value, and an update changes only the value of an existing
     * tag.
     */
    void createUserTag(String key, String tagValue, Callback<Void> callback);

    void updateUserTag(UserTag tag, String tagValue, Callback<Void> callback);

    List<UserTag> getTags();

    void readAppResource(String url, Callback<String> callback);

    UserBinder getPersonalRoom();

    String getPersonalRoomUrl();

    void changePassword(String oldPwd, String newPwd, Callback<Void> callback);

    /**
     * Signature and initials each have set, clear and download methods; initials are set from an
     * image path together with their text.
     */
    void updateUserSignature(String filePath, Callback<Void> callback);

    void clearUserSignature(Callback<Void> callback);

    void updateUserInitials(String path, String initials, Callback<Void> callback);

    void clearUserInitials(Callback<Void> callback);

    void downloadUserSignature(BaseEntity.DownloadCallback callback);

    void downloadUserInitials(BaseEntity.DownloadCallback callback);

    void subscribe();

    void notifyMeetRoomChanged(BinderDetail room);

    void checkIsMeetRoom(String meetKey, Callback<BinderDetail> callback);

    UserRole getUserRole();

    /**
     * The QR token arrives as a string through the callback.
     */
    void createQrToken(Callback<String> callback);

    void fetchMockOrg(String orgId, Callback<GroupSubscription> callback);

    JSONObject getOrgTags();
}
