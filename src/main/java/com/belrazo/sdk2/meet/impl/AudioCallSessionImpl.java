/*
 * Runs a one-to-one audio call on top of a meet session and maps roster and binder changes onto a
 * CallState reported to eventListener. The constructor registers on MeetEventBus and sets up a
 * binder interactor whose loaded and updated callbacks check whether the peer has joined. For the
 * host it starts the call timer and sends a binder invitation, then a meet invitation. Roster
 * events move the state from CONNECTING to CONNECTED, or turn the call into a full meet once a
 * third user appears. Timeout, hangup and member removal record NO_ANSWER, CANCELED or DECLINED,
 * and onSessionEnded reports the result and calls release(), which clears the state, the
 * interactor and the bus registration.
 */
package com.belrazo.sdk2.meet.impl;

import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderInteractor;
import com.belrazo.binder.model.api.BinderInteractorImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetEventBus;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AbsCallSession;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioCallSessionImpl extends AbsCallSession {
    private static final String TAG = "AudioCallSessionImpl";
    /**
     * Starts null for the host and stays null until a roster or binder event moves it. A non-host
     * starts at CONNECTED. release() sets it back to null.
     */
    private CallState callState;
    /**
     * Used as the invitation target, and returned by getPeer() whenever the base session has no
     * peer yet.
     */
    private final User fallbackPeer;
    private final Meet meet;
    /**
     * Not final because releaseInteractor() sets it to null. Later uses such as
     * sendBinderInvitation and sendSwitchToMeetFlag check for null first.
     */
    private BinderInteractor interactor;
    private final UserBinder userBinder;
    /**
     * Makes sure MeetEventBus.unregister runs at most once, even if release() is called again.
     */
    private boolean busRegistered;
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, so
     * onCallTimeout's check runs on that thread.
     */
    private Handler handler = new Handler();

    public AudioCallSessionImpl(User peer, Meet meet, MeetSession meetSession) {
        super(meetSession);
        this.fallbackPeer = peer;
        this.meet = meet;

        // Registered before the interactor and timer are set up, so roster events for this call
        // reach the @Subscribe methods until release().
        MeetEventBus.register(this);
        busRegistered = true;

        // The cast assumes the Meet is a MeetImpl; any other implementation throws
        // ClassCastException here.
        userBinder = ((MeetImpl) meet).getUserBinder();

        interactor = new BinderInteractorImpl();
        interactor.setListener(new BinderInteractor.Listener() {
            @Override
            public void onBinderUpToDate() {
            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderThumbnailUpdated() {
            }

            @Override
            public void onBinderLoadFailed(int errorId, String errorMessage) {
            }

            @Override
            public void onBinderUpdateFailed(int errorId, String errorMessage) {
            }

            @Override
            public void onBinderLoaded(boolean success) {
                // A binder that has just loaded may already show the peer in VoIP or telephony, so
                // the state is checked right away.
                checkPeerJoined();
            }

            @Override
            public void onBinderUpdated() {
                checkPeerJoined();
            }

            @Override
            public void onMemberReadUpdated(Member destination, long readBitmap) {
            }

            @Override
            public void onMembersCreated(List<Member> members) {
            }

            @Override
            public void onMembersUpdated(List<Member> members) {
            }

            @Override
            public void onMembersDeleted(List<Member> members) {
                // Only the host ends the call when members are removed. Calling super.hangup skips
                // this class's hangup override, which would otherwise overwrite DECLINED with
                // CANCELED because fewer than two users are joined.
                if (LiveMeetManager.getInstance().isHost()) {
                    int participantCount = countJoinedParticipants();
                    if (participantCount < 2 && isInCall()) {
                        callState = CallState.DECLINED;
                        if (eventListener != null) {
                            eventListener.onCallStateChanged(callState);
                        }
                        AudioCallSessionImpl.super.hangup(null);
                    }
                }
            }

            @Override
            public void onStateChanged(BinderInteractor.State interactorState) {
            }
        }, null);
        interactor.init(userBinder, null);

        // The host places the call, so it starts the timer that leads to onCallTimeout.
        if (LiveMeetManager.getInstance().isHost()) {
            // Start calling
            startCallTimer();

            // Send Binder Invitation
            if (userBinder != null && userBinder.getScheduledStartTime() == 0) {
                // Invitations go out only when the binder has no scheduled start time (0).
                sendBinderInvitation(fallbackPeer);
            }

        } else {
            // A non-host joins a call already in progress, so it starts as connected.
            callState = CallState.CONNECTED;
        }
    }

    private void sendBinderInvitation(final User peer) {
        Log.d(TAG, "sendBinderInvitation: peer={}", peer);
        if (interactor == null) {
            Log.w(TAG, "sendBinderInvitation: no interactor!");
            return;
        }

        if (peer == null) {
            Log.w(TAG, "sendBinderInvitation: no peer info");
            return;
        }

        // Chooses exactly one identifier for the peer, in this order: user id, then email, then
        // unique id. A unique id goes in uniqueIDs when the peer shares the current user's org;
        // otherwise it goes in an external entry holding org_id and a one-item unique_ids list.
        // The cast assumes the peer is a UserImpl.
        Contact contact = ((UserImpl) peer).getUserObject();

        List<Map<String, Object>> externalMemberIdentityVOs = new ArrayList<Map<String, Object>>();
        ArrayList<String> uniqueIDs = new ArrayList<>();

        List<String> userIDs = null;
        List<String> emails = null;

        if (!org.apache.commons.lang3.StringUtils.isEmpty(contact.getUserId())) {
            userIDs = new ArrayList<>();
            userIDs.add(contact.getUserId());
        } else if (!org.apache.commons.lang3.StringUtils.isEmpty(contact.getEmail())) {
            emails = new ArrayList<>();
            emails.add(contact.getEmail());
        } else {
            if (StringUtils.isEqual(ProfileInteractorImpl.getInstance().getCurrentUser().getOrgId(), peer.getOrgId())) {
                uniqueIDs.add(peer.getUniqueId());
            } else {
                Map<String, Object> externalIdentityVO = new HashMap<>();
                externalIdentityVO.put("org_id", peer.getOrgId());
                List<String> external_users = new ArrayList<>();
                external_users.add(peer.getUniqueId());
                externalIdentityVO.put("unique_ids", external_users);
                externalMemberIdentityVOs.add(externalIdentityVO);
            }

        }

        // Both outcomes go on to sendMeetInvitation, so the peer still gets the meet invitation
        // when the binder invitation fails.
        interactor.inviteMembers(
                emails,
                userIDs,
                uniqueIDs,
                null,
                externalMemberIdentityVOs,
                200,
                null,
                false,
                false,
                true,
                new ApiBase.Callback<Void>() {
                    @Override
                    public void onCompleted(Void obj) {
                        Log.d(TAG, "sendBinderInvitation: onCompleted");
                        sendMeetInvitation(peer);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "sendBinderInvitation: errorCode={}, message={}", errorCode, message);
                        sendMeetInvitation(peer);
                    }
                }
        );
    }

    /**
     * Uses the same identifier order as sendBinderInvitation, but passes external users as a map
     * from org id to a list of unique ids. A failure is only logged.
     */
    private void sendMeetInvitation(final User peer) {
        Log.d(TAG, "sendMeetInvitation: peer={}", peer);
        if (peer == null) {
            Log.w(TAG, "sendMeetInvitation: no peer info");
            return;
        }

        Contact contact = ((UserImpl) peer).getUserObject();

        List<String> userIDs = null;
        List<String> emails = null;
        Map<String, List<String>> externUsers = new HashMap<>();
        List<String> uniqueIDs = new ArrayList<>();

        if (!org.apache.commons.lang3.StringUtils.isEmpty(contact.getUserId())) {
            userIDs = new ArrayList<>();
            userIDs.add(contact.getUserId());
        } else if (!org.apache.commons.lang3.StringUtils.isEmpty(contact.getEmail())) {
            emails = new ArrayList<>();
            emails.add(contact.getEmail());
        } else {
            if (StringUtils.isEqual(ProfileInteractorImpl.getInstance().getCurrentUser().getOrgId(), peer.getOrgId())) {
                uniqueIDs.add(peer.getUniqueId());
            } else {
                List<String> external_users = new ArrayList<>();
                external_users.add(peer.getUniqueId());
                externUsers.put(peer.getOrgId(), external_users);
            }
        }
        LiveMeetManager.getInstance().inviteParticipants(emails, userIDs, uniqueIDs, null, externUsers, null, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "sendMeetInvitation: completed");
            }

            @Override
            public void onFailed(MeetError error) {
                Log.e(TAG, "sendMeetInvitation: error={}", error);
            }
        });
    }

    @Override
    public void sendDtmfCode(char dtmfCode) {
        // Sending DTMF tones is always refused for this session type.
        throw new UnsupportedOperationException("Not support for Example Audio");
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    protected void onCallTimeout() {
        // Posted to the handler so the participant check runs on its thread. With fewer than two
        // joined users and the call still active, the state becomes NO_ANSWER. super.hangup
        // bypasses the override so the state is not replaced by CANCELED.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int participantCount = countJoinedParticipants();
                if (participantCount < 2 && isInCall()) {
                    callState = CallState.NO_ANSWER;
                    if (eventListener != null) {
                        eventListener.onCallStateChanged(callState);
                    }
                    AudioCallSessionImpl.super.hangup(null);
                }
            }
        });
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public User getPeer() {
        // Falls back to the peer given to the constructor when the base session has not resolved
        // one.
        User peer = super.getPeer();
        if (peer == null) {
            return fallbackPeer;
        }
        return peer;
    }

    @Override
    public void onSessionEnded() {
        Log.i(TAG, "onSessionEnded: mCallState={}", callState);
        // An unset or live state becomes ENDED. NO_ANSWER, CANCELED and DECLINED were already
        // reported when they were set, so only their end-of-session callback fires. Example: the
        // host hangs up alone, hangup() reports CANCELED, and here only onCallSessionEnded is
        // sent.
        if (callState == null || callState == CallState.CONNECTED || callState == CallState.CONNECTING) {
            callState = CallState.ENDED;
        }
        if (eventListener != null) {
            if (callState != CallState.NO_ANSWER && callState != CallState.CANCELED
                    && callState != CallState.DECLINED) {
                eventListener.onCallStateChanged(callState);
            }
            eventListener.onCallSessionEnded(this);
        }

        // Must come last, because release() sets callState to null and removes the interactor.
        AudioCallSessionImpl.this.release();
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.RosterEvent event) {
        int type = event.getType();
        switch (type) {
            // roster entered
            case 1025: {
                int joinedUserCount = countJoinedParticipants();
                Log.d(TAG, "Callback_onUserRosterEnter: joinedUserCount={}, roster={}",
                        joinedUserCount, event.roster);
                // The state becomes CONNECTING only when someone other than the current user
                // (checked by flag and by user id) has joined and exactly two users are joined,
                // that is, host plus peer.
                if (eventListener != null && !event.roster.isMyself() &&
                        event.roster.getInviteResponse() == SessionRoster.InviteResponse.JOINED &&
                        joinedUserCount == 2 &&
                        !TextUtils.equals(event.roster.getUserId(), ProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    callState = CallState.CONNECTING;
                    eventListener.onCallStateChanged(callState);
                }
                boolean isWaitingForResponse = !event.roster.isMyself() && event.roster.getInviteResponse() == SessionRoster.InviteResponse.WAIT_FOR_RESPONSE;
                // A third joined user, or a pending invitee while the session has more than two
                // participants, turns the call into a meet. The call flag is sent first because
                // notifyMeetStarted releases the interactor, and sendSwitchToMeetFlag does nothing
                // once it is null.
                if (joinedUserCount > 2 || (isWaitingForResponse && getParticipantCount() > 2)) {
                    sendSwitchToMeetFlag();
                    notifyMeetStarted();
                }
            }
            break;
            // roster updated
            case 1026: {
                SessionRoster roster = event.roster;
                boolean isVoipJoined = roster.isInVoipSession();
                boolean isTelJoined = roster.isInTelephonySession();
                // Only a CONNECTING call is promoted. The peer must actually be in a VoIP or
                // telephony session, not just listed in the roster.
                if (eventListener != null && !roster.isMyself() &&
                        callState == CallState.CONNECTING &&
                        (isVoipJoined || isTelJoined) &&
                        !TextUtils.equals(roster.getUserId(), ProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) {
                    Log.d(TAG, "Callback_onUserRosterUpdated: isVoipJoined={}, isTelJoined={}, mCallState={}, roster={}",
                            isVoipJoined, isTelJoined, callState, roster);
                    callState = CallState.CONNECTED;
                    eventListener.onCallStateChanged(callState);
                }
            }
            break;
            // roster left
            case 1027: {
                endMeetIfAlone();
            }
            break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MeetEventBus.MeetStateEvent event) {
        // Meet state changes are passed to the base class's handling.
        onSubscribeMeetEvent(event);
    }

    @Override
    public void onEvent(MeetSession.ReconnectState event) {
        super.onEvent(event);
        if (event == MeetSession.ReconnectState.RECONNECTED) {
            // The roster may have changed while disconnected, so the peer's media state is checked
            // again.
            checkPeerJoined();
        }
    }

    private void checkPeerJoined() {
        if (meetSession == null) {
            Log.w(TAG, "checkPeerJoined: no meet session");
            return;
        }

        List<MeetParticipant> participants = meetSession.getParticipants();
        if (participants != null) {
            // Only the first participant with a roster that is not the current user is examined,
            // and the loop then stops. A null or CONNECTING state becomes CONNECTED; any other
            // state is left unchanged.
            for (MeetParticipant participant : participants) {
                SessionRoster roster = ((MeetParticipantImpl) participant).getSessionRoster();
                if (roster == null || roster.isMyself()) {
                    continue;
                }

                boolean isVoipJoined = roster.isInVoipSession();
                boolean isTelJoined = roster.isInTelephonySession();
                Log.i(TAG, "checkPeerJoined: isVoipJoined={}, isTelJoined={}", isVoipJoined, isTelJoined);
                if ((isVoipJoined || isTelJoined)
                        && (callState == null || callState == CallState.CONNECTING)) {
                    callState = CallState.CONNECTED;
                    if (eventListener != null) {
                        eventListener.onCallStateChanged(callState);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void hangup(ApiCallback<String> callback) {
        // A host hanging up before the peer has joined (for example, a joined count of 1) is
        // recorded as CANCELED. A non-host keeps its current state.
        if (LiveMeetManager.getInstance().isHost()) {
            int joinedUserCount = countJoinedParticipants();
            if (joinedUserCount < 2) {
                callState = CallState.CANCELED;
                if (eventListener != null) {
                    eventListener.onCallStateChanged(callState);
                }
            }
        }

        super.hangup(callback);
    }

    @Override
    protected void notifyMeetStarted() {
        // The interactor is dropped after the base notification; later flag updates become no-ops.
        super.notifyMeetStarted();
        releaseInteractor();
    }

    @Override
    public void switchToMeet() {
        super.switchToMeet();
        // The base class switches first, then the binder's call flag is cleared.
        sendSwitchToMeetFlag();
    }

    @Override
    protected void release() {
        // Runs the base release, then drops the state and the interactor, then leaves the bus.
        super.release();
        callState = null;
        releaseInteractor();
        if (busRegistered) {
            MeetEventBus.unregister(this);
            busRegistered = false;
        }
    }

    private void sendSwitchToMeetFlag() {
        if (interactor != null) {
            Map<String, String> data = new HashMap<>();
            // Sets the binder tag API_MXCallFlag to "false". The interactor is released only after
            // the update succeeds; an error leaves it in place.
            data.put("API_MXCallFlag", Boolean.FALSE.toString());
            interactor.updateTags(data, new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(Void obj) {
                    Log.i(TAG, "switchToMeet: completed");
                    releaseInteractor();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "switchToMeet: errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    private void releaseInteractor() {
        // Safe to call more than once, because the second call finds interactor null and does
        // nothing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

}
