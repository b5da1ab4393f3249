package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserCallLog;

import java.util.List;

/**
 * The current user's call log: calls made and received, kept subscribed.
 */
public interface UserCallLogsInteractor extends ApiBase {

    /** A call to log: its type, status and state, the meet and board, and the callee. */
    class CallLogRequest {
        public int status;
        public int type;
        public int state;
        public String meetId;
        public String boardId;
        public String peerUserId;
        public String sipAddress;
    }

    interface UserCallLogsListener {
        void onUserCallLogsCreated(List<UserCallLog> callLogs);

        void onUserCallLogsUpdated(List<UserCallLog> callLogs);

        void onUserCallLogsDeleted(List<UserCallLog> callLogs);
    }

    void init(Contact user, UserCallLogsListener listener);

    /** Delivers the log, then reports its changes to the listener until cleanup. */
    void subscribe(Callback<List<UserCallLog>> callback);

    /** Logs a new call; the callback gets the caller's entry. */
    void createCallLog(CallLogRequest request, Callback<UserCallLog> callback);

    void updateStatus(UserCallLog callLog, int status, Callback<Void> callback);

    void cleanup();
}
