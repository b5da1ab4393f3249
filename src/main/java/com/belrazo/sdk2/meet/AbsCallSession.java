/*
 * Wraps a MeetSession as a call and turns call-level requests into MeetManager or session calls,
 * reporting each result through an ApiCallback with the session as payload. A session starts in a
 * call phase (inCall) that ends when notifyMeetStarted runs, either directly or deferred until a
 * reconnect finishes, or when users are added and switchToMeet runs; after that, hangup and
 * endMeetIfAlone stop treating it as a two-party call. Reconnect states arrive through
 * onSubscribeMeetEvent and onEvent, and while a reconnect is in progress notifyMeetStarted waits
 * in pendingAction until RECONNECTED. A one-shot Timer calls the subclass's onCallTimeout 90
 * seconds after startCallTimer. release stops that timer and cleans up the session, after which
 * the methods that read meetSession return null or zero, or do nothing.
 */
package com.belrazo.sdk2.meet;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BoardItem;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Document;
import com.belrazo.binder.model.entity.ItemFolder;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.meet.MeetEvents;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.TimeFormatter;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetVideo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the reconnect listener itself, so reconnect notifications take the same path whether
 * they come through that interface or through onSubscribeMeetEvent.
 */
public abstract class AbsCallSession implements com.belrazo.sdk.common.EventListener<MeetSession.ReconnectState>, CallSession {
    private final static String TAG = AbsCallSession.class.getSimpleName();
    /**
     * Delay of the call timer in milliseconds: 90 * 1000 = 90000, so onCallTimeout runs 90 seconds
     * after startCallTimer.
     */
    public static final int TIMEOUT = 90 * 1000;

    /**
     * Set in the constructor and set to null only by release; the methods that null-check it treat
     * null as a released session.
     */
    protected MeetSession meetSession;
    protected CallSession.EventListener eventListener;

    /**
     * Created lazily by startTimer and cancelled by stopTimer; a cancelled java.util.Timer cannot
     * schedule again, so it is set to null and a new one is built on the next start.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Raised before a screen-share request is answered and lowered again only if that request
     * fails; switchToMeet also raises it.
     */
    protected boolean screenSharing;
    /**
     * True from construction until notifyMeetStarted completes or switchToMeet runs; while it is
     * true, hangup may force-end the meet and endMeetIfAlone may end it.
     */
    private boolean inCall;
    /**
     * Set and cleared by onEvent; while it is true, notifyMeetStarted is deferred instead of run.
     */
    protected boolean reconnecting;
    /**
     * Holds at most one deferred action; each deferral replaces it, and it runs once on
     * RECONNECTED.
     */
    protected Runnable pendingAction;

    /**
     * Set by hangup so that endMeetIfAlone does not also end the meet after the user has left.
     */
    protected boolean hungUp;

    public AbsCallSession(MeetSession meetSession) {
        this.meetSession = meetSession;
        // Every session begins in the call phase, and nothing sets this back to true later.
        this.inCall = true;
    }

    @Override
    public void setEventListener(CallSession.EventListener l) {
        this.eventListener = l;

        // A null listener releases the session at once. Example: if a listener is set while 3
        // participants have joined, notifyMeetStarted runs right away; with 2 joined, nothing
        // happens here.
        if (eventListener == null) {
            // release the timer and the session if there is no listener to notify.
            release();
        } else if (countJoinedParticipants() > 2) {
            // notify meet started if there are more than 2 joined participants.
            notifyMeetStarted();
        }
    }

    /**
     * @return the peer user in a one-to-one call.
     */
    @Override
    public User getPeer() {
        if (meetSession == null) {
            return null;
        }

        User user = null;
        // Returns the first participant whose roster is active and not the local user, wrapped as
        // a UserImpl, and stops at that match. The cast assumes every participant is a
        // MeetParticipantImpl. With a null list or no such participant, the result is null.
        List<MeetParticipant> list = meetSession.getParticipants();
        if (list != null) {
            for (MeetParticipant p : list) {
                SessionRoster roster = ((MeetParticipantImpl) p).getSessionRoster();
                if (roster != null && !roster.isInactive() && !roster.isMyself()) {
                    user = new UserImpl(roster);
                    if (user != null) break;
                }
            }
        }
        return user;
    }

    /**
     * mute or unmute the mic.
     *
     * @param mute     set true to mute the mic, otherwise set false to unmute it.
     * @param listener callback of the result.
     */
    @Override
    public void mute(boolean mute, ApiCallback<Void> listener) {
        Log.i(TAG, "mute() called with mute = {}, listener = {}", mute, listener);
        // Once the session has been released, this does nothing and never calls the listener.
        if (meetSession != null) {
            ((MeetSessionImpl) meetSession).mute(mute, listener);
        }
    }

    /**
     * While a reconnect is in progress, returns true and queues notifyMeetStarted as the pending
     * action, replacing any earlier one; otherwise returns false and leaves pendingAction
     * untouched.
     */
    protected boolean checkReconnecting() {
        if (reconnecting) {
            Log.w(TAG, "checkReconnecting: reconnecting...");
            pendingAction = new Runnable() {
                public void run() {
                    notifyMeetStarted();
                }
            };
            return true;
        }
        return false;
    }

    /**
     * Ends the call phase by clearing inCall. It returns early if that phase is already over and
     * defers itself while reconnecting, so calling it repeatedly is harmless.
     */
    protected void notifyMeetStarted() {
        Log.i(TAG, "notifyMeetStarted: mIsCall={}", isInCall());
        if (!isInCall()) {
            Log.w(TAG, "notifyMeetStarted: not in call");
            return;
        }

        if (checkReconnecting()) {
            return;
        }

        // Drops any queued copy of this action, since it has now run.
        pendingAction = null;
        inCall = false;
    }

    @Override
    public void onEvent(MeetSession.ReconnectState event) {
        switch (event) {
            case RECONNECTED:
                // Cleared before the pending action runs so that the reconnect check in
                // notifyMeetStarted passes instead of queuing the action again.
                reconnecting = false;

                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
                break;
            case RECONNECTING:
                reconnecting = true;
                break;
            // On failure or timeout the flag is cleared, but pendingAction is kept and not run; it
            // runs only on a later RECONNECTED.
            case RECONNECT_FAILED:
            case RECONNECT_TIMEOUT:
                reconnecting = false;
                break;
        }
    }

    @Override
    public void hangup(ApiCallback<String> listener) {
        Log.i(TAG, "hangup() called with listener = {}", listener);
        // A released session completes the listener with null instead of reporting an error.
        if (meetSession == null) {
            Log.w(TAG, "hangup: invalid meet session");
            if (listener != null) {
                listener.onCompleted(null);
            }
            return;
        }

        // Recorded before the request so that any later endMeetIfAlone call skips ending the meet.
        hungUp = true;
        boolean forceEndMeet = false;
        // Example: still in the call phase with exactly 2 entries in MeetManager's participant
        // list, the meet is force-ended for both sides; with 3 entries, or after switchToMeet, the
        // user only ends or leaves through endOrLeaveMeet. The count comes from MeetManager, not
        // from meetSession.
        if (inCall && MeetManager.getInstance().getParticipantList().size() == 2) {
            forceEndMeet = true;
        }

        if (forceEndMeet) {
            meetSession.forceEndMeet(listener);
        } else {
            meetSession.endOrLeaveMeet(listener);
        }
    }

    @Override
    public void startScreenSharing(final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "startScreenSharing() called with listener = {}", callback);
        // Set before the request, so the state reads as sharing while it is pending; onFailed
        // resets it and onCompleted leaves it set.
        screenSharing = true;
        MeetManager.getInstance().shareScreen(null, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startScreenSharing() success");
                if (callback != null) {
                    callback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startScreenSharing() failed with errorCode = {}, errorMessage = {}", error.getErrorCode(), error.getErrorMessage());
                screenSharing = false;
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });

    }

    @Override
    public void startWhiteboardSharing(final ApiCallback<MeetSession> callback) {
        // The file name is the localized whiteboard label, an underscore, and the current time as
        // formatted by TimeFormatter.
        String fileName = AppConfig.getString(R.string.Whiteboard) + "_" + TimeFormatter.formatTimestamp(AppConfig.getCurrentTime());
        Log.i(TAG, "startWhiteboardSharing() called with listener = {}, filename = {}", callback, fileName);
        MeetManager.getInstance().shareWhiteboard(fileName, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startWhiteboardSharing() success");
                if (callback != null) {
                    callback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startWhiteboardSharing() failed with errorCode = {}, errorMessage = {}", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void startMyVideo(final MeetVideo.CaptureSource source, final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "startMyVideo() called with VideoCaptureSource = {}, listener = {}", null == source ? null : Integer.valueOf(source.getId()), callback);
        // A null source fails at once with error code 0 and a null message.
        if (null == source) {
            if (callback != null) {
                callback.onError(0, null);
            }
            return;
        }
        // When video is already on, the source is switched directly. Otherwise the video channel
        // is joined first, and turnOnVideo runs only after joinVideo succeeds. Either failure
        // reaches the callback through onError. On these paths the callback is used without a null
        // check, so callers must pass one.
        if (MeetManager.getInstance().isVideoOn()) {
            MeetManager.getInstance().turnOnVideo(source, new MeetCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                    callback.onCompleted(meetSession);
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            });
        } else {
            MeetManager.getInstance().joinVideo(new MeetCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    MeetManager.getInstance().turnOnVideo(source, new MeetCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                            callback.onCompleted(meetSession);
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                            callback.onError(error.getErrorCode(), error.getErrorMessage());
                        }
                    });
                }

                @Override
                public void onFailed(MeetError error) {
                    Log.e(TAG, "joinVideo(), onFailed errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            });
        }
    }

    @Override
    public void addUsers(List<User> users, final ApiCallback<MeetSession> callback) {
        // users and callback must both be non-null. On success, switchToMeet ends the call phase
        // before the callback runs, so the callback already sees isInCall as false.
        Log.i(TAG, "addUsers() called with users size = {}, listener = {}", users.size(), callback);
        inviteUsers(users, null, null, null, false, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "inviteUsers() success.");
                switchToMeet();
                callback.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "inviteUsers() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                callback.onError(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    public void addUsers(List<String> emails, List<String> userIds, List<String> teamsIds, final ApiCallback<MeetSession> callback) {
        // All three lists must be non-null because their sizes are logged; empty lists are allowed
        // and add nothing. callback must be non-null as well.
        Log.i(TAG, "addUsers() called with emails size = {}, userIds size = {}, teamIds size = {}, listener = {}", emails.size(), userIds.size(), teamsIds.size(), callback);
        inviteUsers(null, emails, userIds, teamsIds, false, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "inviteUsers() success.");
                switchToMeet();
                callback.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "inviteUsers() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                callback.onError(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    /**
     * Builds one InviteesVO from both kinds of input. Each User object is reduced to a single
     * identifier, and the explicit email, user id and team id lists are appended afterwards
     * without removing duplicates.
     */
    private void inviteUsers(List<User> users, List<String> emails, List<String> userIds, List<String> teamsIds, boolean startVideo, final MeetCallback<Void> listener) {

        List<String> userEmails = new ArrayList<>();
        List<String> userIdList = new ArrayList<>();
        List<String> teamIdList = new ArrayList<>();
        List<String> uniqueUserIds = new ArrayList<>();

        InviteesVO vo = new InviteesVO();

        if (users != null) {
            for (User user : users) {
                // Assumes each User is a UserImpl backed by a Contact.
                Contact c = ((UserImpl) user).getUserObject();
                String email = c.getEmail();
                String userId = c.getUserId();
                String uniqueId = c.getUniqueId();

                // Picks exactly one identifier per contact, in the order email, user id, unique
                // id. Example: a contact with an empty email and user id "u1" goes into userIdList
                // only; a contact with all three empty is left out.
                if (!TextUtils.isEmpty(email)) {
                    userEmails.add(email);
                } else if (!TextUtils.isEmpty(userId)) {
                    userIdList.add(userId);
                } else if (!TextUtils.isEmpty(uniqueId)) {
                    uniqueUserIds.add(uniqueId);
                }
            }
        }

        if (null != emails && emails.size() > 0) {
            userEmails.addAll(emails);
        }

        if (null != userIds && userIds.size() > 0) {
            userIdList.addAll(userIds);
        }

        if (null != teamsIds && teamsIds.size() > 0) {
            teamIdList.addAll(teamsIds);
        }

        // All four lists are set even when empty, so the VO never carries a null list.
        vo.setEmails(userEmails);
        vo.setUserIds(userIdList);
        vo.setTeamIds(teamIdList);
        vo.setUniqueIds(uniqueUserIds);

        MeetManager.getInstance().inviteUsers(vo, null, listener);
    }

    @Override
    public void startFileSharing(final String path, final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "startFileSharing() called with path = {}, listener = {}", path, callback);

        // This callback is used without a null check, so it must be non-null.
        MeetManager.getInstance().shareFile(path, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startFileSharing() success.");
                callback.onCompleted(meetSession);
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startFileSharing() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                callback.onError(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    public abstract void onSessionEnded();

    @Override
    public MeetSession getMeetSession() {
        return meetSession;
    }

    /**
     * Returns true only when it asked the server to end or leave the meet. Example: in the call
     * phase with 1 joined participant and no hangup, endOrLeaveMeet(null) runs and true is
     * returned. With 2 joined, after a hangup, after the call phase, or with a released session,
     * it returns false.
     */
    protected boolean endMeetIfAlone() {
        if (meetSession == null || !inCall) {
            return false;
        }

        // end the meet if fewer than 2 participants have joined and the user did not hang up.
        if (countJoinedParticipants() < 2 && !hungUp) {
            meetSession.endOrLeaveMeet(null);
            return true;
        }
        return false;
    }

    /**
     * Counts only participants in the JOINED state; gives 0 for a released session or a null list.
     */
    protected int countJoinedParticipants() {
        int size = 0;
        if (meetSession == null) {
            return size;
        }

        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            for (MeetParticipant p : participants) {
                if (p.getState() == MeetParticipant.MeetParticipantState.JOINED) {
                    size++;
                }
            }
        }
        return size;
    }

    /**
     * Counts every participant whatever its state. Example: 3 listed with one not yet joined gives
     * 3 here and 2 from countJoinedParticipants.
     */
    protected int getParticipantCount() {
        if (meetSession == null) {
            return 0;
        }

        List<MeetParticipant> participants = meetSession.getParticipants();
        return participants != null ? participants.size() : 0;
    }

    public void startWebNoteSharing(String binderId, String name, final ApiCallback<MeetSession> callback) {
        Log.i(TAG, "startWebNoteSharing() called with path = {}, fileName = {}", binderId, name);
        MeetManager.getInstance().shareWebNote(binderId, name, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "startWebNoteSharing() success.");
                if (callback != null) {
                    callback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startWebNoteSharing() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    public void startWebUrlSharing(String url, String fileName, final ApiCallback<MeetSession> listener) {
        Log.i(TAG, "startWebUrlSharing: url={}, fileName={}", url, fileName);
        MeetManager.getInstance().shareWebUrl(url, fileName, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (listener != null) {
                    listener.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startWebUrlSharing() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                if (listener != null) {
                    listener.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    /**
     * Maps MeetManager event types to this session's handling: the meet-ended event goes to the
     * subclass, the four reconnect codes feed onEvent, and any other type is ignored.
     */
    public void onSubscribeMeetEvent(MeetEvents.Event event) {
        switch (event.getEventType()) {
            case MeetEvents.MEET_ENDED:
                onSessionEnded();
                break;
            case 265: // reconnecting
                onEvent(MeetSession.ReconnectState.RECONNECTING);
                break;
            case 264: // reconnected
                onEvent(MeetSession.ReconnectState.RECONNECTED);
                break;
            case 263: // reconnect failed
                onEvent(MeetSession.ReconnectState.RECONNECT_FAILED);
                break;
            case 266: // reconnect timed out
                onEvent(MeetSession.ReconnectState.RECONNECT_TIMEOUT);
                break;
        }
    }

    /**
     * Must not be called again while the timer is still pending. startTimer reuses the same
     * TimerTask, and java.util.Timer throws IllegalStateException when an already scheduled task
     * is scheduled again.
     */
    protected void startCallTimer() {
        startTimer();
    }

    /**
     * Stops the timer, cleans up and drops the session, and clears the reconnect flag;
     * pendingAction is left as it is.
     */
    protected void release() {
        stopTimer();
        if (meetSession != null) {
            meetSession.cleanup();
            meetSession = null;
        }
        reconnecting = false;
    }

    private void startTimer() {
        Log.i(TAG, "startTimer()");
        if (timer == null) {
            timer = new Timer("call_session_timer");
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                // Runs on the Timer's background thread, so onCallTimeout is not called on the
                // main thread. stopTimer cancels the timer from inside its own task, which
                // java.util.Timer allows; the current run finishes and no further runs occur.
                public void run() {
                    stopTimer();
                    onCallTimeout();
                }
            };
        }
        // Scheduled with a 90000 ms delay and the same period, but the task stops the timer on its
        // first run, so onCallTimeout fires only once.
        timer.schedule(timerTask, TIMEOUT, TIMEOUT);
    }

    private void stopTimer() {
        Log.i(TAG, "stopTimer()");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Called on the timer thread once TIMEOUT has passed since startCallTimer.
     */
    protected abstract void onCallTimeout();

    @Override
    public boolean isInCall() {
        return inCall;
    }

    @Override
    public void switchToMeet() {
        // Ends the call phase without the reconnect check that notifyMeetStarted applies, and
        // leaves screenSharing raised.
        screenSharing = true;
        inCall = false;
    }

    public void startVideoFileSharing(String name, String type, long totalSize, long duration, String binderId, String stamp, long timeLineViewId, final ApiCallback<MeetSession> callback) {
        // Passes every argument to MeetManager unchanged. The callback is optional here, as it is
        // in the location, binder-file and desktop-file variants below.
        MeetManager.getInstance().shareVideoFile(name, type, totalSize, duration, binderId, stamp, timeLineViewId, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (callback != null) {
                    callback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startVideoFileSharing() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    public void startLocationSharing(String name, String type, long totalSize, long duration, String binderId, Map<String, String> userInfo, final ApiCallback<MeetSession> callback) {
        MeetManager.getInstance().shareLocation(name, type, totalSize, duration, binderId, userInfo, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (callback != null) {
                    callback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startLocationSharing() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    public void startBinderFilesSharing(String binderId, List<Document> binderFiles, final ApiCallback<MeetSession> callback) {
        MeetManager.getInstance().shareBinderFiles(binderId, binderFiles, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (callback != null) {
                    callback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startBinderFilesSharing() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    public void startDesktopFileSharing(BoardItem item, ItemFolder folder, UserBinder binder, final ApiCallback<MeetSession> callback) {
        MeetManager.getInstance().shareDesktopFile(item, folder, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "onCompleted");
                if (callback != null) {
                    callback.onCompleted(meetSession);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "startBinderFilesSharing() failed with errorCode = {}, errorMessage = {}.", error.getErrorCode(), error.getErrorMessage());
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }
}
