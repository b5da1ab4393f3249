/*
 * Keeps the signed-in user's profile state on the client and sends profile actions to the server
 * through the SDK. A lazily built singleton subscribes once per instance to user update events,
 * the tag list and the user role, as soon as a user id is known; each incoming user event is sent
 * by name to profile, tag or role listeners. Most other methods build a Request with a fresh UUID
 * as its id, send it, and turn the Response status into onCompleted or onError on the caller's
 * callback. A static preference file and the app cache directory, both set up through init, hold
 * org tags and a logo for use while there is no user id; fetchMockOrg fills them.
 */
package com.belrazo.binder.model.api;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.ActionCallback;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase.Callback;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.GroupSubscription;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRole;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;
import com.belrazo.util.MD5;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.apache.commons.lang3.StringUtils;

/**
 * Shared state lives in instance fields, so release drops the whole object rather than resetting
 * each field. Only profileListeners is guarded by the object's monitor; the tag and role listener
 * sets and the maps are used without a lock.
 */
public class ProfileInteractorImpl implements ProfileInteractor {

    private static final String TAG = "ProfileInteractorImpl";
    /**
     * release sets this back to null, so the next getInstance builds a new object with empty tag
     * and room maps and subscribes again.
     */
    private static volatile ProfileInteractor instance;
    /**
     * Null until init runs. It holds the org tags JSON under the key "tags", written by saveTags
     * and read by getOrgTags when there is no user id.
     */
    private static SharedPreferences preferences;
    /**
     * Gives cacheLogo and isLogoCacheStale the cache directory for the cached logo file; null
     * until init runs.
     */
    private static Application application;
    private Sdk sdk;

    /**
     * addProfileListener, removeProfileListener and every notify loop synchronize on this object,
     * so the list is never changed while it is being walked.
     */
    private List<ProfileListener> profileListeners;
    /**
     * An ArraySet keeps one entry per listener, so adding the same listener twice still gives one
     * callback per tag change.
     */
    private Set<TagListener> tagListeners = new ArraySet<>();
    private Set<RoleListener> roleListeners = new ArraySet<>();
    /**
     * Each callback here is completed with null, and the list cleared, when a SUBCRIBE_ORG_CHANGED
     * event arrives, whatever its is_successed flag says.
     */
    private List<Callback<Void>> pendingCallbacks = new ArrayList<>();
    /**
     * Request ids of the open subscriptions from subscribeUser and fetchTags; unsubscribe sends
     * UNSUBSCRIBE_USER for each id and unregisters its listener.
     */
    private List<String> subscriptionIds;
    /**
     * A LinkedHashMap keeps insertion order, so getTags lists tags in the order they were loaded
     * or added.
     */
    private HashMap<String /*tagId*/, UserTag> tagMap;
    /**
     * Rebuilt by getCurrentUser whenever the SDK reports a different user id than the cached one.
     */
    private OrgMember currentUser;
    /**
     * Null until a GET_USER_ROLE response arrives or getUserRole builds a fallback; release clears
     * it.
     */
    private UserRole userRole;
    /**
     * Set to UPGRADING or UPGRADE_COMPLETED by the matching user events, before listeners are
     * told.
     */
    private UpgradeState upgradeState = UpgradeState.NONE;
    /**
     * Maps each meet key to the room id that serves as the request id for both
     * SUBSCRIBE_PERSONAL_MEET_ROOM and UNSUBSCRIBE_PERSONAL_MEET_ROOM on that key.
     */
    private Map<String/*meetKey*/, String/*roomId*/> meetKeyRoomIds;
    /**
     * Set by subscribe and reset by unsubscribe; it keeps repeated getInstance calls from opening
     * duplicate subscriptions.
     */
    private boolean subscribed; /* subscribed yet ? */
    /**
     * Set by a successful fetchMockOrg and cleared by a failed one; getOrgId falls back to its org
     * key while the SDK has no user id.
     */
    private GroupSubscription mockOrg;

    /**
     * Private, so getInstance is the only way to build one; the SDK is taken from
     * BoardRequestClient once and kept for the object's lifetime.
     */
    private ProfileInteractorImpl() {
        sdk = BoardRequestClient.getSdk();
        Log.d(TAG, "MyProfileInteractorImpl: current user id = {}", sdk.getUserId());
        profileListeners = new ArrayList<>();
        subscriptionIds = new ArrayList<>();
        tagMap = new LinkedHashMap<>();
        meetKeyRoomIds = new HashMap<>();
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance. subscribe runs on every call but only subscribes once per instance. If no user id
     * was available on an earlier call, a later call still subscribes once one is set.
     */
    public static ProfileInteractor getInstance() {
        // The unsynchronized first check lets calls after creation skip the lock; the second check
        // inside the lock stops two threads from each building an instance.
        if (instance == null) {
            synchronized (ProfileInteractorImpl.class) {
                if (instance == null) {
                    instance = new ProfileInteractorImpl();
                }
            }
        }

        instance.subscribe();
        return instance;
    }

    /**
     * Must run before the preference cache or logo cache is used. Until it does, saveTags and
     * getOrgTags skip the cache, and isLogoCacheStale reports false, so cacheLogo copies nothing.
     */
    public static void init(Application context) {
        application = context;
        // Private mode file; saveTags writes it and getOrgTags reads it, so both need init to have
        // run first.
        preferences = context.getSharedPreferences("mock_org_cache", Context.MODE_PRIVATE);
    }

    @Override
    public synchronized void addProfileListener(ProfileListener listener) {
        // The contains check keeps the list free of duplicates, so each listener gets one call per
        // event.
        if (!profileListeners.contains(listener)) {
            profileListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeProfileListener(ProfileListener listener) {
        profileListeners.remove(listener);
    }

    @Override
    public void addTagListener(TagListener listener) {
        tagListeners.add(listener);
    }

    @Override
    public void removeTagListener(TagListener listener) {
        tagListeners.remove(listener);
    }

    @Override
    public void addRoleListener(RoleListener listener) {
        roleListeners.add(listener);
    }

    @Override
    public void removeRoleListener(RoleListener listener) {
        roleListeners.remove(listener);
    }

    @Override
    public void subscribeMeetRoom(String meetKey, final Callback<BinderDetail> callback) {
        // The same meet key reuses its stored room id. A new UUID is made only on the first
        // subscribe or after unsubscribeMeetRoom has removed the mapping.
        String roomId = meetKeyRoomIds.get(meetKey);
        if (StringUtils.isEmpty(roomId)) {
            roomId = UUID.randomUUID().toString();
            meetKeyRoomIds.put(meetKey, roomId);
        }

        Request req = new Request("SUBSCRIBE_PERSONAL_MEET_ROOM");
        // unsubscribeMeetRoom later sends its request and unregisters the SDK listener under this
        // same id, which is why the id is stored rather than made per call.
        req.setId(roomId);
        req.put("meet_key", meetKey);
        Log.d(TAG, "subscribeMeetRoom: req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                // On success the callback gets a BinderDetail carrying only board_id. When the
                // content is null, neither onCompleted nor onError runs.
                if (response.getStatus() == Response.Status.SUCCESS) {
                    PasswordPolicy map = response.getContent();
                    if (map != null) {
                        String boardId = map.getString("board_id");
                        BinderDetail room = new BinderDetail();
                        room.setBoardId(boardId);
                        if (callback != null) {
                            callback.onCompleted(room);
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void unsubscribeMeetRoom(String meetKey) {
        String roomId = meetKeyRoomIds.get(meetKey);
        // With no stored room id for the key, nothing is sent and no listener is unregistered.
        if (!StringUtils.isEmpty(roomId)) {
            Request req = new Request("UNSUBSCRIBE_PERSONAL_MEET_ROOM");
            req.setId(roomId);
            req.put("meet_key", meetKey);
            sdk.send(req, null);
            sdk.unregisterListener(roomId);
            // Dropping the mapping means the next subscribeMeetRoom for this key makes a fresh
            // room id.
            meetKeyRoomIds.remove(meetKey);
        }
    }

    @Override
    public synchronized void release() {
        // Listeners are cleared first, so no event that arrives during teardown reaches them.
        // unsubscribe then resets the subscribed flag and closes every stored subscription, and
        // the personal meet room is unsubscribed by its meet session key. Clearing instance last
        // makes the next getInstance start over with fresh state.
        Log.d(TAG, "release");
        userRole = null;
        profileListeners.clear();
        tagListeners.clear();
        roleListeners.clear();
        unsubscribe();
        UserBinder room = getPersonalRoom();
        if (room != null) {
            unsubscribeMeetRoom(room.getMeetSessionKey());
        }
        instance = null;
    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String phone, final Callback<Void> callback) {
        // All three fields are put into UPDATE_ME as given, null included; compare the longer
        // overload, which leaves out null fields.
        Request req = new Request("UPDATE_ME");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        req.put("first_name", firstName);
        req.put("last_name", lastName);
        req.put("phone_number", phone);
        Log.d(TAG, "updateUserInfo(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });

    }

    @Override
    public void updateUserInfo(String firstName, String lastName, String title, String phoneNumber, String extensionPhoneNumber, final Callback<Void> callback) {
        // Only non-null arguments are sent, so a null field is left out of UPDATE_ME, while an
        // empty string is still sent as "". For example, (null, "Li", null, "123", null) sends
        // only last_name and phone_number.
        Request req = new Request("UPDATE_ME");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        if (firstName != null) {
            req.put("first_name", firstName);
        }
        if (lastName != null) {
            req.put("last_name", lastName);
        }
        if (title != null) {
            req.put("title", title);
        }
        if (phoneNumber != null) {
            req.put("phone_number", phoneNumber);
        }
        if (extensionPhoneNumber != null) {
            req.put("extension_phone_number", extensionPhoneNumber);
        }
        Log.d(TAG, "updateUserInfo(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserInitialsText(String initials, final Callback<Void> callback) {
        // Sends only initials_text through UPDATE_ME; the image form of initials goes through
        // updateUserInitials.
        Request req = new Request("UPDATE_ME");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        req.put("initials_text", initials);
        Log.d(TAG, "updateUserInitials(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserProfilePicture(String path, String path2x, String path4x, final Callback<Void> callback) {
        // The three paths are sent together as the 1x, 2x and 4x thumbnail paths of one update.
        Request req = new Request("UPDATE_ME_UPDATE_THUMBNAIL");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        req.put("thumbnail_path", path);
        req.put("thumbnail2x_path", path2x);
        req.put("thumbnail4x_path", path4x);
        Log.d(TAG, "updateUserProfilePicture(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public int logout(final Callback<Void> callback) {
        String reqId = UUID.randomUUID().toString();
        Request req = new Request("LOGOUT");
        req.setId(reqId);
        Log.d(TAG, "logout(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                Log.d(TAG, "logout(), response={}", response);
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public int logoutWithNotification(final Callback<Void> callback) {
        String reqId = UUID.randomUUID().toString();
        Request req = new Request("LOGOUT_WITH_NOFITICATION");
        req.setId(reqId);
        Log.d(TAG, "logout(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                Log.d(TAG, "logout(), response={}", response);
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public OrgMember getCurrentUser() {
        // A bare OrgMember holding only the user id is made when none is cached or when the SDK's
        // user id changed. For example, after a switch from user A to user B, the next call
        // replaces A's object with a new one for B.
        if (currentUser == null || !StringUtils.equals(currentUser.getUserId(), sdk.getUserId())) {
            Log.d(TAG, "getCurrentUser: generate user object");
            currentUser = new OrgMember();
            currentUser.setUserId(sdk.getUserId());
        }

        return currentUser;
    }

    @Override
    public boolean isAdmin() {
        OrgMember info = getCurrentUser();
        // The flag is read from the OrgMember object from getCurrentUser.
        return info.getBoolean("is_admin");
    }

    @Override
    public String getUserId() {
        return getCurrentUser().getUserId();
    }

    public String getOrgAlias() {
        // Returns null with a warning when there is no org id, the mocked one included; otherwise
        // it reads the "alias" property of the org object from the SDK.
        String orgId = getOrgId();
        if (TextUtils.isEmpty(orgId)) {
            Log.w(TAG, "getOrgAlias: not an org user!");
            return null;
        }
        return sdk.getStringProperty(orgId, "", "alias");
    }

    public String getOrgMemberAlias() {
        // Read from the current user's object in the SDK, not from the org object as getOrgAlias
        // does.
        return sdk.getStringProperty(sdk.getUserId(), "", "org_member_alias");
    }

    @Override
    public String getOrgId() {
        OrgMember info = getCurrentUser();
        // The mocked org key is used only while the SDK has no user id and fetchMockOrg has stored
        // an org with a non-empty key; in every other case the org id comes from the OrgMember.
        if (sdk != null && StringUtils.isEmpty(sdk.getUserId())) {
            if (mockOrg != null && !StringUtils.isEmpty(mockOrg.getOrgKey())) {
                Log.w(TAG, "getOrgId: use mocked orgId!");
                return mockOrg.getOrgKey();
            }
        }

        return info.getOrgId();
    }

    /**
     * Judge whether org user has appointed Board Owner.
     *
     * @return true to has appointed Board Owner.
     */
    @Override
    public boolean hasBoardOwnerDelegate() {
        String orgId = getOrgId();
        // With no org id, mocked or real, this returns false without reading any SDK property.
        if (StringUtils.isNotEmpty(orgId)) {
            return sdk.getBooleanProperty(orgId, "", "org_has_board_owner_delegate");
        }

        return false;
    }

    @Override
    public String getUserEmail() {
        OrgMember info = getCurrentUser();
        return info.getEmail();
    }

    @Override
    public boolean isVerified() {
        OrgMember info = getCurrentUser();
        return info.getBoolean("is_verified");
    }

    @Override
    public boolean isTrial() {
        OrgMember info = getCurrentUser();
        return info.getBoolean("is_trial");
    }

    @Override
    public String getUserTitle() {
        OrgMember info = getCurrentUser();
        return info.getTitle();
    }

    @Override
    public String getPhoneNumber() {
        OrgMember info = getCurrentUser();
        return info.getPhoneNumber();
    }

    @Override
    public void createUserTag(String key, String tagValue, final Callback<Void> callback) {
        // An empty key or value is reported at once as error 400 "Invalid request", and no request
        // is sent.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(tagValue)) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        Request req = new Request("USER_CREATE_TAG");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());

        // The server takes a list of tags, so even one tag is wrapped as a one-element list of
        // {key, value} objects.
        List<Object> tags = new ArrayList<>();
        JSONObject eachTag = new JSONObject();
        try {
            eachTag.put("key", key);
            eachTag.put("value", tagValue);
            tags.add(eachTag);
            req.put("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserTag(UserTag tag, String tagValue, final Callback<Void> callback) {
        // A null tag or an empty value gets the same synchronous 400 error as createUserTag, and
        // nothing is sent.
        if (TextUtils.isEmpty(tagValue) || tag == null) {
            if (callback != null) {
                callback.onError(400, "Invalid request");
            }
            Log.w(TAG, "invalid key or tagValue");
            return;
        }

        Request req = new Request("USER_UPDATE_TAG");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        // The tag is addressed by its id as the target; its current name is sent as the key next
        // to the new value.
        req.setTargetId(tag.getTagId());
        req.put("key", tag.getName());
        req.put("value", tagValue);

        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public List<UserTag> getTags() {
        // Returns a new list, so a caller changing it does not change tagMap.
        List<UserTag> tagList = new ArrayList<>(tagMap.values());
        return tagList;
    }

    @Override
    public void readAppResource(final String url, final Callback<String /* filePath */> callback) {
        // An empty url completes with a null path rather than an error, the same result as a
        // successful response that has no file path.
        if (StringUtils.isEmpty(url)) {
            Log.i(TAG, "readAppResource: <url> must not be empty!");
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }

        Request req = new Request("READ_APP_RESOURCE");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        req.put("url", url);
        Log.d(TAG, "readAppResource: req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    PasswordPolicy content = response.getContent();
                    String filePath = null;
                    // The path sits at content.properties.file_path; if either level is missing,
                    // onCompleted still runs, with null.
                    if (content != null) {
                        PasswordPolicy props = content.getObject("properties");
                        if (props != null) {
                            filePath = props.getString("file_path");
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(filePath);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public UserBinder getPersonalRoom() {
        UserBinder room = null;
        // The room exists only when the user's personal_room property is non-empty; otherwise this
        // returns null.
        String roomId = sdk.getStringProperty(sdk.getUserId(), "", "personal_room");
        if (!StringUtils.isEmpty(roomId)) {
            room = new UserBinder();
            room.setId(roomId);
            // The object id is the user id, tying the room to the current user.
            room.setObjectId(sdk.getUserId());
        }

        return room;
    }

    @Override
    public String getPersonalRoomUrl() {
        UserBinder room = getPersonalRoom();
        String url = room != null ? room.getMeetUrl() : null;
        // Without a room, or with an empty meet url, the url (null or empty) is returned
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            String orgAlias = getOrgAlias();
            String userAlias = getOrgMemberAlias();

            // strip the last path segment of the room url
            String prefix = url.substring(0, url.lastIndexOf("/"));
            // The last segment of the url is replaced by room/org alias/member alias. For example,
            // p/q/k with aliases o and u becomes p/q/room/o/u; if either alias is empty, the
            // original url is returned.
            if (!StringUtils.isEmpty(orgAlias) && !StringUtils.isEmpty(userAlias)) {
                url = String.format("%s/room/%s/%s", prefix, orgAlias, userAlias);
            }
        }

        return url;
    }

    @Override
    public void changePassword(String oldPwd, String newPwd, final Callback<Void> callback) {
        // Both passwords are sent as given; no checks are made on this side.
        Request req = new Request("CHANGE_PASSWORD");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        req.put("old_password", oldPwd);
        req.put("new_password", newPwd);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    public void deleteSignature(final Callback<Void> callback) {
        // Not part of the interface; clearUserSignature also calls it with a null callback.
        Request req = new Request("USER_DELETE_SINGATURE");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        Log.d(TAG, "deleteSignature(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserSignature(String filePath, final Callback<Void> callback) {
        // An empty path ends the call here, and no request is sent.
        if (StringUtils.isEmpty(filePath)) {
            Log.w(TAG, "updateUserSignature: <filePath> cannot be empty!");
            return;
        }

        Request req = new Request("UPDATE_ME_UPDATE_SIGNATURE");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        req.put("signature", filePath);
        Log.d(TAG, "updateUserSignature(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void clearUserSignature(final Callback<Void> callback) {
        // USER_DELETE_SINGATURE goes out first with no callback, then UPDATE_ME_CLEAR_SIGNATURE is
        // sent without waiting for it; the caller's callback reflects only the second request.
        deleteSignature(null);
        Request req = new Request("UPDATE_ME_CLEAR_SIGNATURE");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        Log.d(TAG, "clearUserSignature(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void updateUserInitials(String path, String initials, final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME_UPDATE_INITIALS");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());

        // Each part is put only when non-empty, so either the image path or the text can be
        // updated alone.
        if (!StringUtils.isEmpty(path)) {
            req.put("initials", path);
        }

        if (!StringUtils.isEmpty(initials)) {
            req.put("initials_text", initials);
        }
        Log.d(TAG, "updateUserInitials(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void clearUserInitials(final Callback<Void> callback) {
        Request req = new Request("UPDATE_ME_CLEAR_INITIALS");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        Log.d(TAG, "clearUserInitials(), req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.getStatus() == Response.Status.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void downloadUserSignature(BaseEntity.DownloadCallback callback) {
        // Needs currentUser to have been built by an earlier getCurrentUser call; without it this
        // returns quietly and the download callback is never called.
        if (currentUser == null) {
            Log.w(TAG, "downloadUserSignature: no user object!");
            return;
        }

        Request req = new Request("RETRIEVE_PROPERTY");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(currentUser.getUniqueId());
        req.setTargetId(currentUser.getUserKey());
        // Asks for just the signature property, and forceRefresh requests it even if the SDK holds
        // it already.
        req.put("properties", Arrays.asList("signature"));
        req.setForceRefresh(true);

        sdk.send(req, new ActionCallback("signature", callback) {
            @Override
            public void onResponse(Response resp, String error) {
                // The parent handles the response first; this subclass adds only a log line once
                // the response is completed.
                super.onResponse(resp, error);
                if (resp.isCompleted()) {
                    Log.d(TAG, "downloadUserSignature: completed");
                }
            }
        });
    }

    @Override
    public void downloadUserInitials(BaseEntity.DownloadCallback callback) {
        // Same flow as downloadUserSignature, asking for the initials property and reporting under
        // the key "initials".
        if (currentUser == null) {
            Log.w(TAG, "downloadUserInitials: no user object!");
            return;
        }

        Request req = new Request("RETRIEVE_PROPERTY");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(currentUser.getUniqueId());
        req.setTargetId(currentUser.getUserKey());
        req.put("properties", Arrays.asList("initials"));
        req.setForceRefresh(true);

        sdk.send(req, new ActionCallback("initials", callback) {
            @Override
            public void onResponse(Response resp, String error) {
                super.onResponse(resp, error);
                if (resp.isCompleted()) {
                    Log.d(TAG, "downloadUserInitials: completed");
                }
            }
        });
    }

    /**
     * Receives every update pushed on the SUBSCRIBE_USER subscription. Null or unsuccessful
     * responses and missing content are dropped; each entry of the content's event array is
     * handled by its name, and unknown names are ignored.
     */
    private void handleUserUpdated(Response response) {
        if (response == null) {
            Log.w(TAG, "handleUserUpdated(), no response content!");
            return;
        }

        if (response.isSuccessful()) {
            PasswordPolicy content = response.getContent();
            if (content != null) {
                List<PasswordPolicy> events = content.getArray("event");
                if (events != null) {
                    for (PasswordPolicy event : events) {
                        String name = event.getString("name");
                        if ("EMAIL_VERIFY_CHANGED".equals(name)) {
                            boolean isVerified = event.getBoolean("is_verified");
                            // Listeners hear only when the email becomes verified; an event with
                            // is_verified false is ignored.
                            if (isVerified) {
                                notifyEmailVerified();
                            }
                        } else if ("USER_LOCAL_UPDATED".equals(name)) {
                            notifyUserLocalUpdated();
                        } else if ("SUBCRIBE_ORG_CHANGED".equals(name)) {
                            boolean isSuccess = event.getBoolean("is_successed");
                            if (isSuccess) {
                                // Listeners are walked under the same monitor that add and remove
                                // use.
                                synchronized (this) {
                                    for (ProfileListener listener : profileListeners) {
                                        listener.onOrgChanged();
                                    }
                                }
                            }

                            // Pending callbacks complete with null whether or not the org change
                            // succeeded.
                            if (pendingCallbacks.size() > 0) {
                                for (Callback<Void> cb : pendingCallbacks) {
                                    if (cb != null) {
                                        cb.onCompleted(null);
                                    }
                                }
                                pendingCallbacks.clear();
                            }
                        } else if ("USER_PERSONAL_MEET_ROOM_UPDATED".equals(name)) {
                            // The room is re-read from the user's personal_room property.
                            // Unsubscribing first removes the stored room id, so the subscribe
                            // that follows uses a new one; on success profile listeners get
                            // onMeetRoomChanged with the new board id, and errors are only logged.
                            final UserBinder room = getPersonalRoom();
                            if (room != null) {
                                unsubscribeMeetRoom(room.getMeetSessionKey());
                                subscribeMeetRoom(room.getMeetSessionKey(), new ApiBase.Callback<BinderDetail>() {

                                    @Override
                                    public void onCompleted(BinderDetail r) {
                                        notifyRoomSubscribed(r);
                                    }

                                    // Forwards to the outer notifyMeetRoomChanged.
                                    public void notifyRoomSubscribed(BinderDetail r) {
                                        notifyMeetRoomChanged(r);
                                    }

                                    @Override
                                    public void onError(int errorCode, String error) {
                                        Log.e(TAG, "subscribeMeetRoom: errorCode={}, message={}", errorCode, error);
                                    }
                                });
                            }
                        } else if ("USER_UPGRADING".equals(name)) {
                            notifyUpgrading();
                        } else if ("USER_UPGRADE_COMPLETE".equals(name)) {
                            notifyUpgradeCompleted();
                        } else if ("ORG_UPTODATE".equals(name)) {
                            notifyOrgUpToDate();
                        } else if ("USER_ROLE_UPDATED".equals(name)) {
                            // A refetch happens only when a role was already held. fetchUserRole
                            // answers later, so the listeners below are given the role held right
                            // now, which may be null.
                            if (userRole != null) {
                                //user role updated,update the user role
                                fetchUserRole();
                            }
                            for (RoleListener listener : roleListeners) {
                                listener.onRoleUpdated(userRole);
                            }
                        }
                    }
                }
            }
        }
    }

    private void notifyOrgUpToDate() {
        Log.d(TAG, "203.0.113.22");

        synchronized (this) {
            for (ProfileListener listener : profileListeners) {
                listener.onOrgUpToDate();
            }
        }
    }

    private void notifyUpgradeCompleted() {
        // The state is recorded before listeners are told.
        upgradeState = UpgradeState.UPGRADE_COMPLETED;

        synchronized (this) {
            for (ProfileListener listener : profileListeners) {
                listener.onUpgradeCompleted();
            }
        }
    }

    private void notifyEmailVerified() {
        synchronized (this) {
            for (ProfileListener listener : profileListeners) {
                listener.onEmailVerified();
            }
        }
    }

    private void notifyUserLocalUpdated() {
        synchronized (this) {
            for (ProfileListener listener : profileListeners) {
                listener.onUserLocalUpdated();
            }
        }
    }

    private void notifyUpgrading() {
        // The state is recorded before listeners are told.
        upgradeState = UpgradeState.UPGRADING;

        synchronized (this) {
            for (ProfileListener listener : profileListeners) {
                listener.onUpgrading();
            }
        }
    }

    @Override
    public void subscribe() {
        String uid = sdk.getUserId();
        // With a user id and no open subscription, the user, tag and role requests are all started
        // and the flag is set first, so a repeated call does nothing.
        if (!TextUtils.isEmpty(uid) && !subscribed) {
            Log.d(TAG, "subscribe: ");
            subscribed = true;
            subscribeUser();
            fetchTags();
            fetchUserRole();
        } else if (TextUtils.isEmpty(uid)) {
            Log.w(TAG, "subscribe: user id is empty!");
        }
    }

    private void subscribeUser() {
        Request request = new Request("SUBSCRIBE_USER");
        String reqId = UUID.randomUUID().toString();
        // The listener is registered before the request is sent, so no update can arrive for an id
        // with no handler. The first response is ignored; only later pushes go to
        // handleUserUpdated.
        sdk.registerListener(reqId, new Sdk.SubscribeListener() {
            @Override
            public void onResponse(Response response, String error) {
            }

            @Override
            public void onUpdate(Response response, String error) {
                handleUserUpdated(response);
            }
        });

        request.setId(reqId);
        request.setSubscribe(true);
        request.setUserId(sdk.getUserId());
        Log.d(TAG, "subscribe(), req={}", request);
        sdk.send(request);
        // The id is kept so unsubscribe can close this subscription.
        subscriptionIds.add(reqId);
    }

    private void fetchTags() {
        Request req = new Request("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        req.setId(requestId);
        req.setUserId(sdk.getUserId());
        req.setSubscribe(true);
        req.put("property", "tags");
        // The first response loads the full tag list; later pushes carry per-tag operations that
        // are applied to the map.
        sdk.registerListener(requestId, new Sdk.SubscribeListener() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.isSuccessful()) {
                    loadTags(response.getContent());
                }
            }

            @Override
            public void onUpdate(Response response, String error) {
                if (response.isSuccessful()) {
                    applyTagChanges(response.getContent());
                }
            }
        });

        subscriptionIds.add(requestId);
        sdk.send(req);
    }

    /**
     * Each tag with a non-empty id becomes a UserTag holding only its id and the current user id;
     * an entry with the same id replaces the old one. No tag listener is told about this initial
     * load.
     */
    private void loadTags(PasswordPolicy content) {
        if (content == null) return;
        List<PasswordPolicy> tags = content.getArray("tags");
        if (tags == null) return;
        for (PasswordPolicy tag : tags) {
            String tagId = tag.getString("id");
            if (!TextUtils.isEmpty(tagId)) {
                UserTag userTag = new UserTag();
                userTag.setTagId(tagId);
                userTag.setUserId(sdk.getUserId());
                tagMap.put(tagId, userTag);
            }
        }
    }

    /**
     * DELETE removes a known tag and tells listeners; ADD creates a tag only when its id is new,
     * so a repeated ADD is ignored; UPDATE tells listeners with the stored object, whose fields
     * are not changed here. Other operations and tags without an id are skipped.
     */
    private void applyTagChanges(PasswordPolicy content) {
        if (content == null) return;
        List<PasswordPolicy> tags = content.getArray("tags");
        if (tags == null) return;
        for (PasswordPolicy tag : tags) {
            String tagId = tag.getString("id");
            String operation = tag.getString("operation");
            if (!TextUtils.isEmpty(tagId)) {
                if ("DELETE".equals(operation)) {
                    UserTag userTag = tagMap.get(tagId);
                    if (userTag != null) {
                        tagMap.remove(tagId);
                        for (TagListener listener : tagListeners) {
                            listener.onTagDeleted(userTag);
                        }
                    }
                } else if ("ADD".equals(operation)) {
                    UserTag userTag = tagMap.get(tagId);
                    if (userTag == null) {
                        userTag = new UserTag();
                        userTag.setUserId(sdk.getUserId());
                        userTag.setTagId(tagId);
                        tagMap.put(tagId, userTag);
                        for (TagListener listener : tagListeners) {
                            listener.onTagCreated(userTag);
                        }
                    }
                } else if ("UPDATE".equals(operation)) {
                    UserTag userTag = tagMap.get(tagId);
                    if (userTag != null) {
                        Log.d(TAG, "Tag update and current decice tag key is " + userTag.getName() + "tag value is " + userTag.getValue());
                        for (TagListener listener : tagListeners) {
                            listener.onTagUpdated(userTag);
                        }
                    }
                }
            }
        }
    }

    /**
     * subscribed is reset first so that a later subscribe resubscribes. Every id is removed from
     * the list, including those the loop skips.
     */
    private void unsubscribe() {
        Log.d(TAG, "unsubscribe");
        subscribed = false;
        for (String id : subscriptionIds) {
            // Empty ids are skipped but are still removed by the clear below.
            if (!StringUtils.isNotEmpty(id)) continue;
            Request req = new Request("UNSUBSCRIBE_USER");
            req.setId(id);
            sdk.send(req, null);
            sdk.unregisterListener(id);
        }

        subscriptionIds.clear();
    }

    @Override
    public void notifyMeetRoomChanged(BinderDetail room) {
        // Public so the meet room callback in handleUserUpdated and outside callers reach profile
        // listeners under the same lock.
        synchronized (this) {
            for (ProfileListener listener : profileListeners) {
                listener.onMeetRoomChanged(room);
            }
        }
    }

    @Override
    public void checkIsMeetRoom(String meetKey, final Callback<BinderDetail> callback) {
        // Unlike subscribeMeetRoom, each call uses a fresh request id and stores nothing in
        // meetKeyRoomIds.
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("CHECK_PERSONAL_ROOM");
        request.setId(requestId);
        request.put("meet_key", meetKey);
        Log.d(TAG, "checkIsMeetRoom: req={}", request);
        sdk.send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                Log.d(TAG, "checkIsMeetRoom: response={}", response);
                if (response.getStatus() == Response.Status.SUCCESS) {
                    PasswordPolicy map = response.getContent();
                    if (map != null) {
                        String boardId = map.getString("board_id");
                        BinderDetail room = new BinderDetail();
                        room.setBoardId(boardId);
                        if (callback != null) {
                            callback.onCompleted(room);
                        }
                    }

                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public UserRole getUserRole() {
        // When nothing has been fetched yet, a role is built from no server data and the user's
        // internal flag, and cached until fetchUserRole replaces it or release clears it.
        if (userRole == null) {
            OrgMember member = getCurrentUser();
            boolean isInternal = member != null && member.isInternalUser();
            userRole = UserRole.create(null, isInternal);
        }

        return userRole;
    }

    /**
     * Called once by subscribe and again on USER_ROLE_UPDATED; a failed response leaves the
     * current role unchanged.
     */
    private void fetchUserRole() {
        String requestId = UUID.randomUUID().toString();
        Request request = new Request("GET_USER_ROLE");
        request.setId(requestId);
        request.setUserId(sdk.getUserId());
        Log.d(TAG, "retrieve user role: req={}", request);
        sdk.send(request, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "retrieve user role: response={}", response);
                    PasswordPolicy map = response.getContent();
                    if (map != null) {
                        OrgMember member = getCurrentUser();
                        boolean isInternal = member != null && member.isInternalUser();
                        userRole = UserRole.create(map, isInternal);
                        Log.d(TAG, "retrieve user role, " + userRole);
                    }
                } else {
                    Log.i(TAG, "retrieve user role failed!");
                }
            }
        });
    }

    @Override
    public void createQrToken(final Callback<String> callback) {
        // An SDK missing here throws at once instead of failing on the send.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Log.i(TAG, "createQRToken: ");
        Request req = new Request("CREATE_QR_TOKEN");
        req.setId(UUID.randomUUID().toString());
        req.setUserId(sdk.getUserId());
        Log.d(TAG, "createQRToken: req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                Log.d(TAG, "createQRToken: response={}");
                if (response.isSuccessful()) {
                    PasswordPolicy map = response.getContent();
                    String token = null;
                    // A success without content still completes, with a null token.
                    if (map != null) {
                        token = map.getString("qr_token");
                    }

                    if (callback != null) {
                        callback.onCompleted(token);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public void fetchMockOrg(String orgId, final Callback<GroupSubscription> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        Request req = new Request("READ_ANONYMOUS_ORG");
        req.setId(UUID.randomUUID().toString());
        if (!TextUtils.isEmpty(orgId)) {
            req.put("org_id", orgId);
        }
        Log.d(TAG, "fetchMockOrgId: req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                Log.d(TAG, "fetchMockOrgId: response={}", response);
                if (response.getStatus() == Response.Status.SUCCESS) {
                    String orgId;
                    PasswordPolicy map = response.getContent();
                    // This local orgId, read from the response, hides the parameter and may be
                    // null.
                    orgId = map != null ? map.getString("org_id") : null;

                    // Before the callback runs, the org's tags are saved to preferences for
                    // getOrgTags and the logo download is started; the download ends later on its
                    // own.
                    mockOrg = new GroupSubscription(sdk, orgId);
                    //cache tags after fetching the mock org
                    saveTags(mockOrg.getGroupTags());
                    //download the white rect logo
                    downloadWhiteRectLogo();

                    if (callback != null) {
                        callback.onCompleted(mockOrg);
                    }

                } else {
                    // Clearing the mock org on failure makes getOrgId fall back to the OrgMember's
                    // org id.
                    mockOrg = null;
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Static, so it fetches the SDK itself and works without an instance; a null SDK or empty
     * token throws before anything is sent.
     */
    public static void decodeInvitationToken(String token, final Callback<SequencedItem> callback) {
        Sdk sdk = BoardRequestClient.getSdk();
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }

        if (TextUtils.isEmpty(token)) {
            throw new IllegalArgumentException("Token cannot be null");
        }

        Request req = new Request("ANONYMOUS_QUERY_GROUP_BY_TOKEN");
        req.setId(UUID.randomUUID().toString());
        req.put("token", token);
        Log.d(TAG, "decodeInvitationToken: req={}", req);
        sdk.send(req, new Sdk.ResponseHandler() {
            @Override
            public void onResponse(Response response, String error) {
                Log.d(TAG, "decodeInvitationToken: response={}", response);
                if (response.getStatus() == Response.Status.SUCCESS) {
                    SequencedItem item = null;
                    PasswordPolicy map = response.getContent();
                    // Without content, onCompleted still runs, with a null item.
                    if (map != null) {
                        // Extract group_id, group_user_id from response
                        String groupId = map.getString("group_id");
                        String groupUserId = map.getString("group_user_id");
                        item = new SequencedItem(groupId, groupUserId);
                    }

                    if (callback != null) {
                        callback.onCompleted(item);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Override
    public JSONObject getOrgTags() {
        // With a user id, the org_tags property is read and also written to the cache. Without
        // one, the cached copy from preferences is used, if init has run. An empty, missing or
        // unparseable value gives null.
        String json = null;
        String userId = sdk.getUserId();
        if (!StringUtils.isEmpty(userId)) {
            json = sdk.getStringProperty(userId, "", "org_tags");
            saveTags(json);
        } else {
            if (preferences != null) {
                json = preferences.getString("tags", null);
                Log.i(TAG, "getOrgTags: use cache");
            }
        }

        Log.i(TAG, "getOrgTags(), json={}", json);
        try {
            if (!StringUtils.isEmpty(json)) {
                return new JSONObject(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void cacheLogo(String filePath) {
        // The logo is copied into the cache only when isLogoCacheStale says so; a failed copy is
        // printed and ignored, keeping any older cached file.
        if (isLogoCacheStale(filePath)) {
            Log.i(TAG, "cacheLogo: invalidate cache");
            try {
                File logo = new File(application.getCacheDir(), "white_rect_logo");
                org.apache.commons.io.FileUtils.copyFile(new File(filePath), logo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveTags(String tagsJson) {
        // Writes only when preferences exist and the value is non-null and differs from the stored
        // one; commit writes at once, before the method returns.
        if (preferences != null) {
            String preTags = preferences.getString("tags", null);
            if (tagsJson != null && !tagsJson.equals(preTags)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("tags", tagsJson);
                editor.commit();
            }
        }
    }

    private void downloadWhiteRectLogo() {
        // On success the downloaded file path goes to cacheLogo; failures are only logged and
        // progress is ignored.
        DefaultSettingsStore store = new DefaultSettingsStore();
        store.download(new BaseEntity.DownloadCallback() {
            @Override
            public void onFailure(String key, int errCode, String errMessage) {
                Log.e(TAG, "downloadWhiteRectMainLogo: errorCode={}, errorMessage={}", errCode, errMessage);
            }

            @Override
            public void onSuccess(String key, String result) {
                Log.i(TAG, "downloadWhiteRectMainLogo: result={}", result);
                cacheLogo(result);
            }

            @Override
            public void onProgress(String key, long progress, long total) {

            }
        });
    }

    private static boolean isLogoCacheStale(String filePath) {
        // With an empty path or before init, this reports false, so nothing is copied. With no
        // cached file it reports true; otherwise it is stale when MD5.checkMD5 rejects the cached
        // file's digest against the new file.
        if (!TextUtils.isEmpty(filePath) && application != null) {
            File logo = new File(application.getCacheDir(), "white_rect_logo");
            if (logo.exists()) {
                return !MD5.checkMD5(MD5.calculateMD5(logo), new File(filePath));
            }
            return true;
        }

        return false;
    }
}
