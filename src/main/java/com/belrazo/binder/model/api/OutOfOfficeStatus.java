package com.belrazo.binder.model.api;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Presence of users (100 available, 200 busy, 300 offline, 400 out of office) and the current
 * user's out-of-office period and message. Changes of anyone's status reach the status listeners.
 */
public interface OutOfOfficeStatus extends ApiBase {

    /** A user's status; for an out-of-office period, its times and message. */
    final class Status {
        public final String userId;
        public final int status;
        public final long startTime;
        public final long endTime;
        /** When the status ends (the end of the out-of-office period), or 0. */
        public final long untilTime;
        public final int index;
        public final String title;
        public final String content;
        /** True when the status carries its own title or text (not a preset's). */
        public final boolean hasMessage;
        /** When the user was last seen online; -1, as the server reports no such time. */
        public final long lastSeenTime = -1;
        private final boolean enabled;

        public Status(String userId, int status, long startTime, long endTime, String title, boolean enabled) {
            this(userId, status, startTime, endTime, -1, title, null, enabled);
        }

        Status(String userId, int status, long startTime, long endTime, int index, String title, String content,
               boolean enabled) {
            this.userId = userId;
            this.status = status;
            this.startTime = startTime;
            this.endTime = endTime;
            this.untilTime = endTime;
            this.index = index;
            this.title = title;
            this.content = content;
            this.hasMessage = title != null && !title.isEmpty() || content != null && !content.isEmpty();
            this.enabled = enabled;
        }

        /** True during an out-of-office period (not before it starts). */
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public String toString() {
            return "Status{" + userId + ", " + status + ", ooo=" + enabled + ", " + startTime + ".." + endTime + '}';
        }
    }

    /** The out-of-office message: which preset (index) or its own title and content. */
    final class OutOfOfficeMessage {
        public final int index;
        public final String title;
        public final String content;

        public OutOfOfficeMessage(int index, String title, String content) {
            this.index = index;
            this.title = title;
            this.content = content;
        }

        /** No message, or text that is not a JSON object, gives an empty one (index -1). */
        public static OutOfOfficeMessage parse(String json) {
            try {
                JSONObject o = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
                return new OutOfOfficeMessage(o.optInt("index", -1), o.optString("title"), o.optString("content"));
            } catch (JSONException e) {
                return new OutOfOfficeMessage(-1, "", "");
            }
        }

        public Bundle toBundle() {
            Bundle b = new Bundle();
            b.putInt("index", index);
            b.putString("title", title);
            b.putString("content", content);
            return b;
        }
    }

    interface StatusListener {
        void onStatusesUpdated(List<Status> statuses);
    }

    void addStatusListener(StatusListener listener);

    void removeStatusListener(StatusListener listener);

    /** The statuses of these users, as a List of Status. */
    void queryStatus(List<String> userIds, Callback callback);

    /**
     * Sets the current user's out-of-office period from start to end (ms) with the message
     * (its preset index and content); 0, 0, -1, "" clears it.
     */
    void setOutOfOffice(long start, long end, int index, String message, Callback<Void> callback);

    /** Sets the current user's status (100, 200 or 300) with a title and message. */
    void setStatus(int status, String title, String message, Callback<Void> callback);

    void cleanup();
}
