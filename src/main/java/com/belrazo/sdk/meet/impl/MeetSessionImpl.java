/*
 * Wraps the binder of a joined meet and acts on the live meet only while MeetManager reports that
 * binder's meet key as the current meet. Participants are read from the "rosters" list property of
 * the current meet board through the SDK. Ending calls go to MeetManager when live; otherwise the
 * callback completes at once. cleanup drops the binder, after which getMeet returns null and every
 * action takes the not-live path, so a session object kept past its meet stays inert.
 */
package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.meetsdk.MeetCallback;
import com.belrazo.meetsdk.MeetEndCallback;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The session of a meet run by {@link MeetManager}: it speaks for the live meet while that is this
 * meet.
 */
public class MeetSessionImpl implements MeetSession {
    /**
     * Null after cleanup; isLive and ended both read a null binder as "no meet".
     */
    private UserBinder binder;

    public MeetSessionImpl(UserBinder binder) {
        this.binder = binder;
    }

    @Override
    public Meet getMeet() {
        // A new MeetImpl is built on each call, so callers get no shared instance to compare by
        // identity.
        return binder == null ? null : new MeetImpl(binder);
    }

    private boolean isLive() {
        // Compares this binder's key with MeetManager's current meet, so a session of an earlier
        // meet does nothing once another meet is joined.
        return binder != null && MeetManager.isCurrentMeet(binder.getMeetSessionKey());
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        List<MeetParticipant> participants = new ArrayList<>();
        if (isLive()) {
            String board = MeetManager.getInstance().getMeetBoardId();
            // The board id comes from MeetManager rather than the binder; a null list is read as
            // no participants, giving an empty result.
            List<String> ids = BoardRequestClient.getSdk().getListProperty(board, "", "rosters");
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                participants.add(new MeetParticipantImpl(new SessionRoster(BoardRequestClient.getSdk(), board, id)));
            }
        }
        return participants;
    }

    @Override
    public void forceEndMeet(ApiCallback<String> callback) {
        if (isLive()) {
            // MeetManager calls back through ended, which reports this meet's key on success.
            MeetManager.getInstance().forceEndMeet(ended(callback));
        } else {
            // Not live: completes at once with the binder's key, or null after cleanup, without
            // contacting MeetManager.
            ended(callback).onCompleted(null);
        }
    }

    @Override
    public void endOrLeaveMeet(ApiCallback<String> callback) {
        if (isLive()) {
            // Same shape as forceEndMeet, but it calls endMeet.
            MeetManager.getInstance().endMeet(ended(callback));
        } else {
            ended(callback).onCompleted(null);
        }
    }

    /** Mutes or unmutes this device in the meet. */
    public void mute(boolean mute, final ApiCallback<Void> callback) {
        // Unlike the end methods, mute does not check isLive; a null callback is allowed and
        // simply hears nothing.
        MeetManager.getInstance().mute(mute, new MeetCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        });
    }

    @Override
    public void cleanup() {
        binder = null;
    }

    private MeetEndCallback ended(final ApiCallback<String> callback) {
        // The key is captured when the end is requested, so a cleanup before the reply arrives
        // does not change what the callback hears.
        final String meetId = binder == null ? null : binder.getMeetSessionKey();
        return new MeetEndCallback() {
            @Override
            public void onCompleted(Void result) {
                if (callback != null) {
                    callback.onCompleted(meetId);
                }
            }

            @Override
            public void onFailed(MeetError error) {
                if (callback != null) {
                    callback.onError(error.getErrorCode(), error.getErrorMessage());
                }
            }
        };
    }
}
