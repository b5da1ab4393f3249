package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.MeetSession;

/**
 * Meets for the host app: joining one by its meet key.
 */
public class MeetRepoImpl {

    /** Joins the meet and its audio; the callback hears the session once joined. */
    public void joinMeet(String meetId, final ApiCallback<MeetSession> callback) {
        MeetManager.getInstance().joinMeet(meetId, false, new MeetManager.MeetJoinListener() {
            @Override
            public void onMeetJoined(String id) {
                String user = BoardRequestClient.getSdk().getUserId();
                callback.onCompleted(new MeetSessionImpl(new UserBinder(user, MeetManager.getInstance().getMeetBoardId())));
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String message) {
                callback.onError(errorCode, message);
            }

            @Override
            public void onMeetStateChanged(MeetManager.MeetStateEvent event) {
            }
        }, null);
    }
}
