package com.belrazo.binder.ui.meet;

import android.content.Intent;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BoardItem;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.ItemFolder;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.meetsdk.MeetEndCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetSession;
import com.belrazo.meetsdk.MeetVideo;
import com.belrazo.meetsdk.MeetingEvents;
import com.belrazo.meetsdk.session.meet.MeetStartOptions;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.AudioCallSessionImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs this device's one live meet on the meet engine: starts, joins, invites, shares and ends it,
 * and posts the engine's roster and state events on {@link MeetEventBus}. Callers hear the outcome
 * through the listener types nested here.
 */
public class MeetManager {
    private static final String TAG = "MeetManager";
    private static MeetManager instance;

    public interface MeetStartListener {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errorCode, String message);
    }

    public interface MeetJoinListener {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int errorCode, String message);

        void onMeetStateChanged(MeetStateEvent event);
    }

    /** Hears the audio being joined right after the meet starts or is joined. */
    public interface AudioJoinListener {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(MeetError error);
    }

    /** Start of an instant meet: its meet key, or the error. */
    public interface MeetCreateListener {
        void onMeetCreated(String meetId);

        void onMeetCreateFailed(int errorCode, String message);
    }

    /** Start of a scheduled meet: its meet key, or the error. */
    public interface StartCallback {
        void onStarted(String meetId);

        void onStartFailed(int errorCode, String message);
    }

    public enum MeetResult {
        JOINED, FAILED
    }

    /** Join of a meet: its meet key and the result, or the error. */
    public interface JoinCallback {
        void onJoined(String meetId);

        void onJoinFailed(int errorCode, String message);

        void onJoinResult(MeetResult result);
    }

    public enum MeetStatus {
        STARTED, ENDED
    }

    /** Join of a meet that reports its board once joined, and the meet's later status. */
    public interface MeetCallback {
        void onMeetStarted(String boardId);

        void onError(int errorCode, String message);

        void onStatusChanged(MeetStatus status);
    }

    /** A change of the live meet's state; see {@link MeetEvents}. */
    public static class MeetStateEvent extends MeetEvents.SubscribeEvent {
        public MeetStateEvent(int type) {
            super(type);
        }
    }

    private MeetSession session;
    private boolean callPrepared;
    private boolean videoOn;
    private MeetJoinListener joinListener;
    private MeetCallback statusCallback;

    public static synchronized MeetManager getInstance() {
        if (instance == null) {
            instance = new MeetManager();
        }
        return instance;
    }

    /** Whether this device is in a live meet. */
    public static boolean isMeetInProgress() {
        return instance != null && instance.session != null && !instance.session.isEnded();
    }

    public static boolean isInMeet() {
        return isMeetInProgress();
    }

    public static boolean hasActiveMeet() {
        return isMeetInProgress();
    }

    public static boolean isMeetStarted() {
        return isMeetInProgress();
    }

    /** Whether the live meet is the one with this meet key. */
    public static boolean isCurrentMeet(String meetId) {
        return isMeetInProgress() && meetId != null && meetId.equals(instance.session.getSessionKey());
    }

    /** Readies the next start: call marks it as a 1:1 call; video is not rendered here. */
    public void prepare(boolean call, boolean video) {
        callPrepared = call;
    }

    public MeetSession getSession() {
        return isMeetInProgress() ? session : null;
    }

    public String getMeetId() {
        return session != null ? session.getSessionKey() : null;
    }

    public String getMeetBoardId() {
        return session != null ? session.getBoardId() : null;
    }

    public boolean isHost() {
        return isMeetInProgress() && session.isHost();
    }

    /** The meet runs without a window of its own (the engine renders none here). */
    public boolean isBackground() {
        return isMeetInProgress();
    }

    /** The rosters that have joined the live meet. */
    public List<SessionRoster> getParticipantList() {
        List<SessionRoster> joined = new ArrayList<>();
        if (isMeetInProgress()) {
            for (String id : session.getRosterIds()) {
                SessionRoster roster = roster(id);
                if (roster.getInviteResponse() == SessionRoster.InviteResponse.JOINED) {
                    joined.add(roster);
                }
            }
        }
        return joined;
    }

    /**
     * Starts a meet (a scheduled one when options.sessionKey is set) and invites the invitees once
     * it runs; video is not rendered here.
     */
    public void startMeet(MeetStartOptions options, final InviteesVO invitees, boolean video,
                          final MeetStartListener listener, final AudioJoinListener audioListener) {
        if (isMeetInProgress()) {
            listener.onMeetStartFailed(409, "Already in a meet");
            return;
        }
        options.call = callPrepared;
        callPrepared = false;
        final boolean audio = options.autoJoinAudio;
        MeetSession.start(BoardRequestClient.getSdk(), options, new com.belrazo.meetsdk.MeetCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession started) {
                Log.i(TAG, "startMeet: started {}", started.getSessionKey());
                attach(started, null);
                listener.onMeetStarted(started.getSessionKey());
                if (invitees != null) {
                    inviteUsers(invitees, null, null);
                }
                joinAudio(audio, audioListener);
            }

            @Override
            public void onFailed(MeetError error) {
                listener.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    /** Starts a scheduled meet. */
    public void startMeet(UserBinder meet, InviteesVO invitees, final StartCallback callback, AudioJoinListener audioListener) {
        MeetStartOptions options = new MeetStartOptions();
        options.sessionKey = meet.getMeetSessionKey();
        options.topic = meet.getMeetTopic();
        options.autoJoinAudio = true;
        startMeet(options, invitees, false, new MeetStartListener() {
            @Override
            public void onMeetStarted(String meetId) {
                callback.onStarted(meetId);
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                callback.onStartFailed(errorCode, message);
            }
        }, audioListener);
    }

    /** Starts an instant meet with this name and invites these users; audio joins when asked. */
    public void createMeet(String name, List<String> userIds, boolean audio, final MeetCreateListener listener) {
        MeetStartOptions options = new MeetStartOptions();
        options.topic = name;
        options.autoJoinAudio = audio;
        InviteesVO invitees = null;
        if (userIds != null && !userIds.isEmpty()) {
            invitees = new InviteesVO();
            invitees.setUserIds(userIds);
        }
        startMeet(options, invitees, false, new MeetStartListener() {
            @Override
            public void onMeetStarted(String meetId) {
                listener.onMeetCreated(meetId);
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                listener.onMeetCreateFailed(errorCode, message);
            }
        }, null);
    }

    /** Joins the live meet with this key, then its audio. */
    public void joinMeet(String meetId, boolean video, final MeetJoinListener listener, final AudioJoinListener audioListener) {
        if (isMeetInProgress()) {
            listener.onMeetJoinFailed(409, "Already in a meet");
            return;
        }
        MeetSession.join(BoardRequestClient.getSdk(), meetId, new com.belrazo.meetsdk.MeetCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession joined) {
                attach(joined, listener);
                listener.onMeetJoined(joined.getSessionKey());
                joinAudio(true, audioListener);
            }

            @Override
            public void onFailed(MeetError error) {
                listener.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    /** Joins a meet; the callback hears its board, then its end. */
    public void joinMeet(String meetId, final MeetCallback callback, AudioJoinListener audioListener) {
        joinMeet(meetId, false, new MeetJoinListener() {
            @Override
            public void onMeetJoined(String id) {
                statusCallback = callback;
                callback.onMeetStarted(getMeetBoardId());
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                callback.onError(errorCode, message);
            }

            @Override
            public void onMeetStateChanged(MeetStateEvent event) {
            }
        }, audioListener);
    }

    public void joinMeet(String meetId, final JoinCallback callback, AudioJoinListener audioListener) {
        joinMeet(meetId, false, new MeetJoinListener() {
            @Override
            public void onMeetJoined(String id) {
                callback.onJoined(id);
                callback.onJoinResult(MeetResult.JOINED);
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                callback.onJoinFailed(errorCode, message);
                callback.onJoinResult(MeetResult.FAILED);
            }

            @Override
            public void onMeetStateChanged(MeetStateEvent event) {
            }
        }, audioListener);
    }

    /**
     * Joins the meet and its audio as a 1:1 audio call; the callback hears the call's session.
     */
    public void joinAudioCall(final Meet meet, final ApiCallback<CallSession> callback) {
        joinMeet(meet.getMeetId(), false, new MeetJoinListener() {
            @Override
            public void onMeetJoined(String meetId) {
                UserBinder binder = ((MeetImpl) meet).getUserBinder();
                callback.onCompleted(new AudioCallSessionImpl(null, meet, new MeetSessionImpl(binder)));
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                callback.onError(errorCode, message);
            }

            @Override
            public void onMeetStateChanged(MeetStateEvent event) {
            }
        }, null);
    }

    /**
     * Calls the user (a 1:1 audio call through the chat client). The target and the call options
     * (CallConfig.CallParams, CallHelper.Options) set video and recording, which the engine
     * stand-in does not render.
     */
    public void startCall(Object target, User user, Object options, ApiCallback<CallSession> callback) {
        ChatClientImpl.getInstance().startCall(user, callback);
    }

    /** The host ends the meet for everyone; anyone else leaves it. */
    public void endMeet(MeetEndCallback callback) {
        if (!isMeetInProgress()) {
            if (callback != null) {
                callback.onCompleted(null);
            }
            return;
        }
        if (session.isHost()) {
            session.end(callback);
        } else {
            session.leave(callback);
            onMeetingEvent(MeetingEvents.MEET_ENDED, null);
        }
    }

    /** Ends the meet for everyone, the host or not (a 1:1 call hung up by either side). */
    public void forceEndMeet(com.belrazo.meetsdk.MeetCallback<Void> callback) {
        if (isMeetInProgress()) {
            session.forceEnd(callback);
        } else if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public void mute(boolean mute, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        if (isMeetInProgress()) {
            session.mute(mute, callback);
        } else if (callback != null) {
            callback.onFailed(notInMeet());
        }
    }

    /** Invites the invitees into the live meet; message is not sent (the meet has no chat here). */
    public void inviteUsers(InviteesVO invitees, String message, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        invite(invitees.getEmails(), invitees.getUserIds(), invitees.getUniqueIds(), invitees.getTeamIds(), callback);
    }

    public void inviteMembers(InviteesVO invitees, String message, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        inviteUsers(invitees, message, callback);
    }

    void invite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
                com.belrazo.meetsdk.MeetCallback<Void> callback) {
        if (isMeetInProgress()) {
            session.invite(emails, userIds, uniqueIds, teamIds, callback);
        } else if (callback != null) {
            callback.onFailed(notInMeet());
        }
    }

    public boolean isVideoOn() {
        return isMeetInProgress() && videoOn;
    }

    /** Joins the meet's video; no camera is opened here. */
    public void joinVideo(com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share("video", callback);
    }

    public void turnOnVideo(MeetVideo.CaptureSource source, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share("camera " + source.getId(), new com.belrazo.meetsdk.MeetCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                videoOn = isMeetInProgress();
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
        });
    }

    /** Shares the screen; data is the screen-capture grant, which no renderer reads here. */
    public void shareScreen(Intent data, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share("screen", callback);
    }

    public void shareWhiteboard(String name, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share(name, callback);
    }

    public void shareFile(String path, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share(path, callback);
    }

    public void shareWebNote(String binderId, String name, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share(name, callback);
    }

    public void shareWebUrl(String url, String name, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share(url, callback);
    }

    public void shareVideoFile(String name, String type, long totalSize, long duration, String binderId, String stamp,
                               long timeLineViewId, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share(name, callback);
    }

    public void shareLocation(String name, String type, long totalSize, long duration, String binderId,
                              Map<String, String> userInfo, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share(name, callback);
    }

    public void shareBinderFiles(String binderId, List<Document> files, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share(binderId, callback);
    }

    public void shareDesktopFile(BoardItem item, ItemFolder folder, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        share("desktop file", callback);
    }

    private void share(String what, com.belrazo.meetsdk.MeetCallback<Void> callback) {
        Log.i(TAG, "share: {}", what);
        if (isMeetInProgress()) {
            session.share(what, callback);
        } else if (callback != null) {
            callback.onFailed(notInMeet());
        }
    }

    private void joinAudio(boolean audio, final AudioJoinListener listener) {
        if (!audio) {
            return;
        }
        session.joinAudio(new com.belrazo.meetsdk.MeetCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (listener != null) {
                    listener.onAudioAutoJoined();
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (listener != null) {
                    listener.onAudioAutoJoinFailed(error);
                }
            }
        });
    }

    private void attach(MeetSession live, MeetJoinListener listener) {
        session = live;
        joinListener = listener;
        videoOn = false;
        live.setListener(this::onMeetingEvent);
    }

    /** Passes an engine event on to the bus; the meet's end also frees this device for the next. */
    private void onMeetingEvent(int type, String rosterId) {
        if (type == MeetingEvents.MEET_ENDED) {
            MeetJoinListener listener = joinListener;
            MeetCallback status = statusCallback;
            session = null;
            joinListener = null;
            statusCallback = null;
            MeetEventBus.MeetStateEvent event = new MeetEventBus.MeetStateEvent(type);
            MeetEventBus.post(event);
            if (listener != null) {
                listener.onMeetStateChanged(event);
            }
            if (status != null) {
                status.onStatusChanged(MeetStatus.ENDED);
            }
        } else if (session != null && rosterId != null) {
            MeetEventBus.post(new MeetEventBus.RosterEvent(type, roster(rosterId)));
        }
    }

    private SessionRoster roster(String rosterId) {
        return new SessionRoster(BoardRequestClient.getSdk(), session.getBoardId(), rosterId);
    }

    private static MeetError notInMeet() {
        return new MeetError(404, "Not in a meet");
    }
}
