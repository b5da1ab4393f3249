/*
 * Declares a meeting session API: fetching a session token, creating, joining, leaving and ending
 * sessions, sharing documents, inviting members, and reading or changing member, audio, video,
 * screen-sharing and recording state. One-off results come back through ApiBase callbacks, while
 * ongoing events go to listeners. SessionListener covers connection and the session lifecycle,
 * ItemListener covers documents and files shared in the session, and MeetingObserver lets
 * MeetingEvents listeners be added and removed. joinSession takes the SDK together with a
 * SessionController, whose methods cover mute, seek, volume, video, hand raising, status and
 * recording.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.isdk.Sdk;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.MeetingEvents;
import com.belrazo.meetsdk.impl.request.MeetTokenRequest;

import java.util.List;
import java.util.Map;

public interface SessionApi extends ApiBase {
    /**
     * Passed to checkRecordingStatus; it exposes only the adding and removing of MeetingEvents
     * listeners.
     */
    interface MeetingObserver {
        void addListener(final MeetingEvents.Listener listener);

        void removeListener(final MeetingEvents.Listener listener);
    }

    interface SessionListener {
        void onConnected();

        void onDisconnected();

        void onSessionStarted(MeetSession meetSession);

        void onSessionUpdated(MeetSession meetSession);

        void onSessionEnded(MeetSession meetSession);
    }

    /**
     * Document changes are reported one document at a time, while file items are added and removed
     * as lists.
     */
    interface ItemListener {
        void onDocumentAdded(Document file);

        void onFilesAdded(List<FileItem> videos);

        void onDocumentUpdated(Document file);

        void onFilesRemoved(List<FileItem> videos);

        void onDocumentRemoved(Document file);
    }

    interface SessionController {
        void mute();

        void unmute();

        void seek(long when);

        void setVolume(int level);

        void startVideo();

        void stopVideo();

        void raiseHand();

        void lowerHand();

        void setStatus(String emoji);

        void toggleRecording();
    }

    String getSessionTitle();

    String getSessionUrl();

    void fetchSessionToken(final ApiBase.Callback<String> callback);

    void requestSessionToken(MeetTokenRequest req, final Callback<String> callback);

    void setUserInfo(String firstName, String lastName);

    boolean isConnected();

    void createSession(final String binderId, final String title, final ApiBase.Callback<String> callback);

    void joinSession(Sdk sdk, final SessionController controller, final SessionListener listener);

    void stopSession();

    void shareDocuments(List<Document> docs, ApiBase.Callback<Void> callback);

    /**
     * Recipients can be given four ways at once, by user id, email, phone number or team id,
     * together with an attribute map of string lists and one message.
     */
    void inviteMembers(List<String> userIds, List<String> emails, List<String> phoneNumbers, List<String> teamIds,
            Map<String, List<String>> attributes, String message, ApiBase.Callback<Void> callback);

    void addItemListener(ItemListener listener);

    void removeItemListener(ItemListener listener);

    void leaveSession(ApiBase.Callback<Void> callback);

    void endSession(ApiBase.Callback<Void> callback);

    void stopScreenSharing(ApiBase.Callback<Void> callback);

    /**
     * Attach and detach report a Boolean result rather than Void.
     */
    void attachSession(final MeetSession session, ApiBase.Callback<Boolean> callback);

    void detachSession(final MeetSession session, ApiBase.Callback<Boolean> callback);

    MeetSession getCurrentSession();

    List<MeetSession> getParticipants();

    MeetSession getActiveSession();

    MeetSession getPrimarySession();

    /**
     * Sessions can be looked up by a numeric id or by a token string; getParticipants is typed as
     * a list of MeetSession.
     */
    MeetSession findSessionById(long id);

    MeetSession findSessionByToken(String token);

    boolean isHost();

    int getMemberCount();

    boolean isLocked();

    boolean isScreenSharing();

    void removeMember(final String uniqueId, final Callback<Void> callback);

    /**
     * The audio state is an int, while the video state is a long.
     */
    void updateMemberStatus(final String uniqueId, final int audioState, final long videoState, ApiBase.Callback<Void> callback);

    void updateRoster(final SessionRoster roster, final Callback<Void> callback);

    void refreshSession(final Callback<Void> callback);

    void setAudioConfig(final AudioConfig config);

    BinderDetail getBinderDetail();

    List<BaseEntity> getSessionItems();

    void loadSessionItems(final ApiBase.Callback<List<BaseEntity>> callback);

    List<Document> getSharedDocuments();

    FileItem findFileItem(String token);

    boolean isAudioEnabled();

    /**
     * setMuted reports through a Boolean callback, while isMuted reads the state directly without
     * a callback.
     */
    void setMuted(boolean enable, Callback<Boolean> callback);

    boolean isMuted();

    boolean isAudioOnly();

    boolean isVideoEnabled();

    boolean isRecordingEnabled();

    boolean isRecording();

    void checkRecordingStatus(MeetingObserver observer);

    boolean isJoined();

    void startMeeting(ApiBase.Callback<Boolean> callback);

    void startRecording(Callback<Boolean> callback);

    void stopRecording(Callback<Boolean> callback);

    FileItem getRecordingFile();
}
