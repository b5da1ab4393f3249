/*
 * Roster contact entity whose profile fields (names, phones, email, organisation data, pictures,
 * timestamps) are read from stored properties by key. Some values are cached after the first read:
 * user ID, user type and the has-social flag. Each picture size has its own download, and each
 * allows only one request at a time by holding a random key until the response finishes. Display
 * name and subtitle are built from several properties, and equality adds the user ID to the base
 * comparison.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.ActionCallback;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.util.RosterUtils;
import com.belrazo.isdk.protocol.Response;

import java.util.Objects;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;

/**
 * A roster contact. Most getters read properties by key. Rank, level, alias, nickname, hidden and
 * presenceStatus are held only in this object and never read from properties.
 */
public class Contact extends BaseEntity {

    /**
     * -1 means not yet read; getCachedUserType fills it once, and later property changes are not
     * seen after that.
     */
    private int userTypeCache = -1;
    /**
     * Only a true value sticks: while it is false, hasSocial reads the property again on each
     * call.
     */
    private boolean socialCache = false;
    /**
     * Non-empty while a download of that picture size is in progress; the download methods use it
     * to skip overlapping requests.
     */
    private String pictureKey;
    private String picture2xKey;
    private String picture4xKey;
    private String nickname;
    private String alias;
    private boolean hidden;
    /**
     * Default level until setPresenceStatus is called.
     */
    private int presenceStatus = 300;
    private String userId;
    private int rank;
    private int level;

    public Contact() {
        super();
    }

    public Contact(String objectId, String id) {
        super(objectId, id);
    }

    public int getMemberType() {
        return super.getIntProperty("member_type");
    }

    public int getUserType() {
        return super.getIntProperty("user_type");
    }

    public String getFirstName() {
        return super.getStringProperty("first_name");
    }

    public String getLastName() {
        return super.getStringProperty("last_name");
    }

    public String buildDisplayName() {
        // When id is empty, an empty string is passed in place of the stored name;
        // RosterUtils.formatDisplayName combines the four parts.
        String oid = TextUtils.isEmpty(id) ? "" : super.getStringProperty("name");
        return RosterUtils.formatDisplayName(getFirstName(),
                getLastName(),
                getEmail(),
                oid);
    }

    public String getName() {
        return getStringProperty("name");
    }

    public String getPhoneNumber() {
        return super.getStringProperty("phone_number");
    }

    public String getWorkPhoneNumber() {
        return super.getStringProperty("work_phone_number");
    }

    public String getExtensionPhoneNumber() {
        return super.getStringProperty("extension_phone_number");
    }

    public String getTitle() {
        return super.getStringProperty("title");
    }

    public String getEmail() {
        return super.getStringProperty("email");
    }

    public String getDivision() {
        return super.getStringProperty("division");
    }

    public String getDepartment() {
        return super.getStringProperty("department");
    }

    public String getUserId() {
        // Cached after the first non-empty read; an empty or null property is read again on each
        // call.
        if (TextUtils.isEmpty(userId)) {
            userId = getStringProperty("user_id");
        }
        return userId;
    }

    public String getUniqueId() {
        return super.getStringProperty("unique_id");
    }

    public String getGroupId() {
        // For the current user, the org ID from the profile interactor is used in place of the
        // stored group_id.
        if (isMyself()) {
            return ProfileInteractorImpl.getInstance().getOrgId();
        }
        String gid = super.getStringProperty("group_id");
        return gid;
    }

    public String getGroupName() {
        // Only a contact that is not the current user and whose group ID differs from the org ID
        // uses its own group_name; any other contact gets the current user's group name.
        if (!isMyself() && !getGroupId().equals(ProfileInteractorImpl.getInstance().getOrgId())) {
            // This user is external
            return super.getStringProperty("group_name");
        }
        return ProfileInteractorImpl.getInstance().getCurrentUser().getGroupName();
    }

    public boolean isDisabled() {
        return super.getBooleanProperty("is_disabled");
    }

    public boolean isMyself() {
        return super.getBooleanProperty("is_myself");
    }

    public String getPicture() {
        return super.getStringProperty("picture");
    }

    public void downloadPicture(DownloadCallback listener) {
        // A download starts only when no key is held, and the key is cleared once the response
        // reports finished, so a later call can fetch again. Calls made in between are dropped and
        // their listener is not notified.
        if (StringUtils.isEmpty(pictureKey)) {
            pictureKey = UUID.randomUUID().toString();
            super.downloadResource("picture", pictureKey, new ActionCallback("picture", listener) {
                @Override
                public void onResponse(Response resp, String localPath) {
                    // The base ActionCallback handling runs first, and then the key is released.
                    super.onResponse(resp, localPath);
                    if (resp.isFinished()) {
                        pictureKey = null;
                    }
                }
            });
        }
    }

    public String getPicture2x() {
        return super.getStringProperty("picture2x");
    }

    public void downloadPicture2x(DownloadCallback listener) {
        if (StringUtils.isEmpty(picture2xKey)) {
            picture2xKey = UUID.randomUUID().toString();
            // Same one-request-at-a-time pattern as downloadPicture, keyed by picture2xKey.
            super.downloadResource("picture2x", picture2xKey, new ActionCallback("picture2x", listener) {
                @Override
                public void onResponse(Response resp, String localPath) {
                    super.onResponse(resp, localPath);
                    if (resp.isFinished()) {
                        picture2xKey = null;
                    }
                }
            });
        }
    }

    public String getPicture4x() {
        return super.getStringProperty("picture4x");
    }

    public void downloadPicture4x(DownloadCallback listener) {
        if (StringUtils.isEmpty(picture4xKey)) {
            picture4xKey = UUID.randomUUID().toString();
            // Same one-request-at-a-time pattern as downloadPicture, keyed by picture4xKey.
            super.downloadResource("picture4x", picture4xKey, new ActionCallback("picture4x", listener) {
                @Override
                public void onResponse(Response resp, String localPath) {
                    super.onResponse(resp, localPath);
                    if (resp.isFinished()) {
                        picture4xKey = null;
                    }
                }
            });
        }
    }

    public String getSubtitle() {
        StringBuilder sb = new StringBuilder();
        // Group name and title are joined with " | " when both are present, and email is used when
        // neither is. For example, group "Sales" and title "Lead" give "Sales | Lead", and an
        // empty group and title give the email.
        if (!TextUtils.isEmpty(getGroupName())) {
            sb.append(getGroupName());
        }

        if (!TextUtils.isEmpty(getTitle())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(" | ");
            }
            sb.append(getTitle());
        }

        if (TextUtils.isEmpty(sb)) {
            sb.append(getEmail());
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // Calls buildDisplayName, so printing a contact reads several properties.
        return "EntityBase{" +
                "mId='" + id + '\'' +
                ", mObjectId='" + objectId + '\'' +
                ", name='" + buildDisplayName() + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        Contact contact = (Contact) o;
        // Two contacts need equal base fields and equal user IDs, and two null IDs count as equal;
        // hashCode mixes in the same user ID.
        return Objects.equals(getUserId(), contact.getUserId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), getUserId());
    }

    public long getCreatedTime() {
        return super.getLongProperty("created_time");
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public long getPictureSequence() {
        return super.getLongProperty("picture_sequence");
    }

    public int getCachedUserType() {
        // Reads user_type only once; getUserType, by contrast, reads the property on every call.
        if (userTypeCache < 0) {
            userTypeCache = getIntProperty("user_type");
        }
        return userTypeCache;
    }

    public boolean isExternalUser() {
        // True only for a cached user type of 120; isInternalUser is true only for 0, so any other
        // value counts as neither.
        return getCachedUserType() == 120;
    }

    public boolean isInternalUser() {
        return getCachedUserType() == 0;
    }

    public void setPresenceStatus(int presenceStatus) {
        this.presenceStatus = presenceStatus;
    }

    public int getPresenceStatus() {
        return presenceStatus;
    }

    public String getDisplayId() {
        return getStringProperty("display_id");
    }

    public long getSequence() {
        return getLongProperty("sequence");
    }

    public boolean hasSocial() {
        if (!socialCache) {
            socialCache = getBooleanProperty("has_social");
        }
        return socialCache;
    }

    public boolean isSocialEnabled() {
        return false;
    }

    /**
     * The name shown for the contact (see buildDisplayName), or its id when it has none: a list's
     * placeholder rows (ContactListAdapter's section headers) are told apart by it.
     */
    public String getDisplayName() {
        String name = buildDisplayName();
        return TextUtils.isEmpty(name) ? id : name;
    }
}
