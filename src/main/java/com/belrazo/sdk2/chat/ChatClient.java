package com.belrazo.sdk2.chat;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;

/**
 * The chat client's calls: 1:1 calls to users and PBX numbers, answering and refusing calls.
 */
public interface ChatClient extends ChatClientUCCallEx {
    void getContactWithUniqueId(String uniqueId, String orgId, ApiCallback<User> callback);

    void startCall(User user, ApiCallback<CallSession> callback);

    /** Cancels the start that was given the callback with this hash code. */
    void cancelCall(int callbackHash);

    void startPBXCall(String dialedNumber, ApiCallback<CallSession> callback);

    void joinCall(Call call, ApiCallback<CallSession> callback);

    void rejectCall(Call call, ApiCallback<Void> callback);

    void cleanup();
}
