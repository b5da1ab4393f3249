/*
 * Tracks the current user's presence and saved status templates and passes both on to registered
 * listeners. Status pushes from the OutOfOfficeStatusImpl created here reach statusListener. It
 * tells presence listeners about the user's own entry and batch listeners about every entry.
 * Template changes arrive as user tags named MXPRESENCE_TEMPLATES, whose value is a JSON array
 * that PresenceTemplate reads and writes. The networkOnline flag is set at construction and by
 * onNetworkStateUpdated; while disconnected, self lookups answer with a fixed offline status.
 * close unhooks both sources and drops all listeners.
 */
package com.belrazo.core;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.api.OutOfOfficeStatusImpl;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.UserTag;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.isdk.Sdk;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade to manage presence status of current user and its saved {@link PresenceTemplate}s.
 */
public final class PresenceManager {
    private static final String TAG = "PresenceManager";

    /**
     * Each set holds a listener once, so adding the same listener twice has no extra effect.
     */
    private final Set<PresenceListener> presenceListeners = new ArraySet<>();
    private final Set<BatchPresenceListener> batchListeners = new ArraySet<>();
    private final Set<TemplateListener> templateListeners = new ArraySet<>();
    /**
     * Presence listeners get only the first status whose userId is the current user, after which
     * the scan stops. Batch listeners always get the whole list, self's entry included.
     */
    private final OutOfOfficeStatus.StatusListener statusListener = new OutOfOfficeStatus.StatusListener() {
        @Override
        public void onStatusesUpdated(List<OutOfOfficeStatus.Status> statuses) {
            for (OutOfOfficeStatus.Status status : statuses) {
                if (!status.userId.equals(selfId)) {
                    continue;
                }

                Log.d(TAG, "Self presence status updated: " + status);
                for (PresenceListener l : presenceListeners) {
                    l.onPresenceChanged(status);
                }

                break;
            }

            for (BatchPresenceListener listener : batchListeners) {
                listener.onBatchPresenceUpdated(statuses);
            }
        }
    };

    /**
     * For each change to the template tag, every listener receives the full freshly parsed list
     * rather than a diff.
     */
    private final ProfileInteractor.TagListener templateListener = new ProfileInteractor.TagListener() {
        @Override
        public void onTagCreated(UserTag userTag) {
            if (!"MXPRESENCE_TEMPLATES".equals(userTag.getName())) {
                // not template config
                return;
            }

            notifyTemplateListeners(PresenceTemplate.parseTemplates(userTag.getValue()));
        }

        @Override
        public void onTagDeleted(UserTag userTag) {
            if (!"MXPRESENCE_TEMPLATES".equals(userTag.getName())) {
                // not template config
                return;
            }

            // template tag removed, template is empty
            notifyTemplateListeners(Collections.<PresenceTemplate>emptyList());
        }

        @Override
        public void onTagUpdated(UserTag userTag) {
            if (!"MXPRESENCE_TEMPLATES".equals(userTag.getName())) {
                // not template config
                return;
            }

            notifyTemplateListeners(PresenceTemplate.parseTemplates(userTag.getValue()));
        }

        private void notifyTemplateListeners(List<PresenceTemplate> templates) {
            for (TemplateListener listener : templateListeners) {
                listener.onTemplatesChanged(templates);
            }
        }
    };

    private final OutOfOfficeStatus presenceApi;
    private final ProfileInteractor templateService;
    private final String selfId;
    /**
     * Built once for the current user and reused wherever self presence must read as offline;
     * fetchPresence copies only its status field onto contacts.
     */
    private final OutOfOfficeStatus.Status offlineStatus;
    /**
     * Decides whether self lookups go to the server or are answered with offlineStatus.
     */
    private boolean networkOnline;

    PresenceManager(Sdk apiClient, ProfileInteractor templateService) {
        selfId = apiClient.getUserId();
        networkOnline = apiClient.getConnectionState() == Sdk.ConnectionState.CONNECTED;
        offlineStatus = new OutOfOfficeStatus.Status(selfId, 300, 0, 0, "", false);

        presenceApi = new OutOfOfficeStatusImpl(apiClient);
        // Both listeners stay registered from here until close, which must run to release them.
        presenceApi.addStatusListener(statusListener);

        this.templateService = templateService;
        this.templateService.addTagListener(templateListener);
    }

    void onNetworkStateUpdated(boolean online) {
        Log.d(TAG, "onNetworkStateUpdated: " + online);
        // The flag is stored before the query below; otherwise queryPresence would still see the
        // network as offline and answer with offlineStatus.
        networkOnline = online;

        // With no presence listener nothing is queried or pushed, and only the flag changes.
        if (presenceListeners.isEmpty()) {
            return;
        }

        if (online) {
            // On reconnect the self status is fetched fresh and pushed; a failed query notifies
            // nobody.
            queryPresence(new Contact(selfId, null), new ApiBase.Callback() {
                @Override
                public void onCompleted(Object result) {
                    notifyPresenceListeners((OutOfOfficeStatus.Status) result);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // ignored
                }

                public void notifyPresenceListeners(OutOfOfficeStatus.Status status) {
                    for (PresenceListener l : presenceListeners) {
                        l.onPresenceChanged(status);
                    }
                }
            });
        } else {
            // Going offline pushes offlineStatus at once, without a request.
            for (PresenceListener l : presenceListeners) {
                l.onPresenceChanged(offlineStatus);
            }
        }
    }

    /**
     * Adds a presence status listener to callback for self presence status updated notification.
     */
    public void addPresenceListener(PresenceListener listener) {
        presenceListeners.add(listener);
    }

    /**
     * Removes a presence status listener.
     */
    public void removePresenceListener(PresenceListener listener) {
        presenceListeners.remove(listener);
    }

    /**
     * Adds a presence status batch query listener.
     *
     * @see #fetchPresence(List, ApiBase.Callback)
     * @see #queryPresence(Contact, ApiBase.Callback)
     */
    public void addBatchListener(BatchPresenceListener listener) {
        batchListeners.add(listener);
    }

    /**
     * Removes a presence status batch query listener.
     */
    public void removeBatchListener(BatchPresenceListener listener) {
        batchListeners.remove(listener);
    }

    /**
     * Sets presence status to each of the given {@link Contact}s.
     *
     * @param contacts a list of {@link Contact}s, null items are skipped
     */
    public <T extends Contact> void fetchPresence(final List<T> contacts, final ApiBase.Callback<Void> callback) {
        // One batched query covers all contacts. The list itself must be non-null, and ids are
        // sent in list order, including duplicates.
        final List<String> userIds = new ArrayList<>(contacts.size());
        for (T item : contacts) {
            if (item == null) {
                // skip invalid items
                continue;
            }

            userIds.add(item.getUserId());
        }

        presenceApi.queryStatus(userIds, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object result) {
                final List<OutOfOfficeStatus.Status> statuses = (List<OutOfOfficeStatus.Status>) result;
                applyPresence(statuses);
            }

            public void applyPresence(List<OutOfOfficeStatus.Status> statuses) {
                // Works on a copy without nulls, so removing matched contacts leaves the caller's
                // list untouched.
                final List<T> pending = new ArrayList<>(contacts);
                pending.removeAll(Collections.singleton(null));
                // Each status is set on every contact with that userId, and each matched contact
                // leaves the pending list. A later status with the same id therefore cannot
                // overwrite it: statuses for A and then A again leave A's contacts with the first.
                // Contacts named by no status keep their old presence.
                for (OutOfOfficeStatus.Status status : statuses) {
                    final Iterator<T> iterator = pending.iterator();
                    while (iterator.hasNext()) {
                        final T contact = iterator.next();
                        if (status.userId.equals(contact.getUserId())) {
                            // force offline status if network is disconnected
                            if (!networkOnline && selfId.equals(contact.getUserId())) {
                                contact.setPresenceStatus(offlineStatus.status);
                            } else {
                                contact.setPresenceStatus(status.status);
                            }

                            iterator.remove();
                        }
                    }
                }

                if (callback != null) {
                    // The callback gets null, because results are written into the given contacts
                    // rather than returned.
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String des) {
                if (callback != null) {
                    callback.onError(errorCode, des);
                }

            }
        });
    }

    /**
     * Queries presence status for the given user.
     */
    public void queryPresence(final Contact contact, final ApiBase.Callback<OutOfOfficeStatus.Status> callback) {
        // With a null callback the query is still sent, with a null listener.
        ApiBase.Callback listener = null;
        if (callback != null) {
            // Only when a callback is given: while offline, a query for self is answered
            // synchronously with offlineStatus, and no request is sent.
            if (!networkOnline && selfId.equals(contact.getUserId())) {
                // force offline status if network is disconnected
                callback.onCompleted(offlineStatus);
                return;
            }

            listener = new ApiBase.Callback() {
                @Override
                public void onCompleted(Object result) {
                    final List<OutOfOfficeStatus.Status> statuses = (List<OutOfOfficeStatus.Status>) result;
                    handleQueryResult(statuses);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    callback.onError(errCode, errMsg);
                }

                public void handleQueryResult(List<OutOfOfficeStatus.Status> statuses) {
                    // An empty result only logs a warning, so neither onCompleted nor onError is
                    // then called.
                    if (statuses.isEmpty()) {
                        Log.w(TAG, "User({}) presence status query result empty!", contact.getUserId());
                    } else {
                        // Only the first status is used, since the query names a single user.
                        final OutOfOfficeStatus.Status first = statuses.get(0);
                        Log.d(TAG, "User({}) presence status query result: {}", contact.getUserId(), first);
                        callback.onCompleted(statuses.get(0));
                    }
                }
            };
        }

        presenceApi.queryStatus(Collections.singletonList(contact.getUserId()), listener);
    }

    /**
     * Sets the current user's out-of-office period
     *
     * @param start   when the period starts (ms)
     * @param end     when the period ends (ms)
     * @param index   the preset message's index, or -1
     * @param message the message's content
     */
    public void setOutOfOffice(long start, long end, int index, String message, final ApiBase.Callback<Void> callback) {
        // Delegates unchanged; no local state or listener is touched here.
        presenceApi.setOutOfOffice(start, end, index, message, callback);
    }

    /**
     * Clears the current user's out-of-office period.
     *
     * @see #setOutOfOffice(long, long, int, String, ApiBase.Callback)
     */
    public void clearOutOfOffice(final ApiBase.Callback<Void> callback) {
        // 0, 0, -1 and "" clear the period, its preset and its message.
        presenceApi.setOutOfOffice(0, 0, -1, "", callback);
    }

    /**
     * Sets self presence status
     *
     * @param statusType Int, status type.
     * @param subject    String, the status subject.
     * @param message    String, the status description.
     */
    public void setSelfStatus(int statusType, String subject, String message, final ApiBase.Callback<Void> callback) {
        presenceApi.setStatus(statusType, subject, message, callback);
    }

    /**
     * Gets current user's saved presence templates.
     */
    public List<PresenceTemplate> getTemplates() {
        // Parses the locally held tag list on each call without a request. The list returned is
        // new each time, so callers may change it.
        UserTag config = findTemplateConfig();
        if (config != null) {
            return PresenceTemplate.parseTemplates(config.getValue());
        }

        // no template tag saved, return an empty list
        return new ArrayList<>();
    }

    /**
     * Saves presence templates to user
     */
    public void saveTemplates(List<PresenceTemplate> templates, final ApiBase.Callback<Void> callback) {
        // Updates the existing template tag, or creates it on the first save. This call itself
        // notifies no template listener.
        UserTag config = findTemplateConfig();
        final String serializedTemplates = PresenceTemplate.serializeTemplates(templates);
        if (config != null) {
            templateService.updateUserTag(config, serializedTemplates, callback);
        } else {
            templateService.createUserTag("MXPRESENCE_TEMPLATES", serializedTemplates, callback);
        }
    }

    /**
     * Adds a template listener to be notified when any presence template updated.
     *
     * @see #saveTemplates(List, ApiBase.Callback)
     */
    public void addTemplateListener(TemplateListener listener) {
        templateListeners.add(listener);
    }

    /**
     * Removes a presence template listener
     */
    public void removeTemplateListener(TemplateListener listener) {
        templateListeners.remove(listener);
    }

    /**
     * After close nothing re-registers with presenceApi or templateService, since that happens
     * only in the constructor.
     */
    void close() {
        presenceApi.removeStatusListener(statusListener);
        presenceApi.cleanup();

        templateService.removeTagListener(templateListener);

        presenceListeners.clear();
        batchListeners.clear();
        templateListeners.clear();
    }

    /**
     * Linear scan of the current tags: the first tag with the template name wins, and null means
     * none is saved.
     */
    private UserTag findTemplateConfig() {
        final List<UserTag> tagConfigList = templateService.getTags();
        for (UserTag userTag : tagConfigList) {
            if ("MXPRESENCE_TEMPLATES".equals(userTag.getName())) {
                return userTag;
            }
        }
        return null;
    }

    /**
     * Template listener is notified when the saved presence templates change.
     */
    public interface TemplateListener {
        void onTemplatesChanged(List<PresenceTemplate> templates);
    }

    /**
     * Listener for subscribing on presence status batch query.
     */
    public interface BatchPresenceListener {
        void onBatchPresenceUpdated(Collection<OutOfOfficeStatus.Status> collection);
    }

    /**
     * For subscribing on self presence status update.
     */
    public interface PresenceListener {
        /**
         * Called when current user's presence status updated.
         */
        void onPresenceChanged(OutOfOfficeStatus.Status status);
    }

    /**
     * Template for self to change status.
     */
    public static final class PresenceTemplate {
        public final int status;
        public final String title;
        public final String description;

        public PresenceTemplate(int status, String title, String description) {
            this.status = status;
            this.title = title;
            this.description = description;
        }

        /**
         * Whether the status of this template equals 400.
         */
        public boolean isOutOfOffice() {
            return status == 400;
        }

        /**
         * Reads a JSON array of objects. Entries lacking status or title are skipped, and a
         * missing description becomes an empty string. A JSONException, such as from malformed
         * text or a non-object element, stops parsing after printing the stack trace, and the
         * templates read so far are returned.
         */
        private static List<PresenceTemplate> parseTemplates(String text) {
            List<PresenceTemplate> templates = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(text);
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject json = array.getJSONObject(i);
                    if (json.has("status") && json.has("title")) {
                        PresenceTemplate template = new PresenceTemplate(
                                json.getInt("status"), json.getString("title"), json.optString("description"));
                        templates.add(template);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return templates;
        }

        /**
         * Always writes status and title, and writes description only when non-empty.
         * parseTemplates reads an omitted description back as an empty string, so a round trip
         * turns a null description into "". On a JSONException, the templates already added are
         * still returned as text.
         */
        private static String serializeTemplates(List<PresenceTemplate> templates) {
            final JSONArray array = new JSONArray();
            try {
                for (PresenceTemplate item : templates) {
                    final JSONObject json = new JSONObject();
                    json.put("status", item.status);
                    json.put("title", item.title);
                    if (!TextUtils.isEmpty(item.description)) {
                        json.put("description", item.description);
                    }

                    array.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return array.toString();
        }
    }
}
