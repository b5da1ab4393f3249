package com.belrazo.binder.ui.call;

import android.support.v7.app.AlertDialog;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
import com.belrazo.sdk2.chat.impl.ChatClientImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the call client while a user is linked (the client places and logs calls
 * only while a listener is set): an incoming 1:1 call rings as a prompt over the screen in front,
 * with the caller's name, that answers (joins the call and shows its meet screen) or declines it;
 * a call the caller ends first takes its prompt away.
 */
public final class IncomingCallHandler implements ChatClientUCCallEx.CallEventListener {
    private static final String TAG = "IncomingCallHandler";
    private static final IncomingCallHandler INSTANCE = new IncomingCallHandler();

    private Call ringing;
    private AlertDialog prompt;
    private final Map<Call, AlertDialog> earlier = new HashMap<>();

    /** Starts hearing calls for the linked user (again, for a new session), or stops. */
    public static void listen(boolean linked) {
        ChatClientImpl client = ChatClientImpl.getInstance();
        client.setCallEventListener(null);
        if (linked) {
            client.setCallEventListener(INSTANCE);
        }
    }

    @Override
    public void onCallsReceived(List<Call> calls) {
        final Call call = calls.get(0);
        String caller = ContactNameFormatter.getDisplayName(new Contact(call.getPeerUserId(), ""));
        if (prompt != null) {
            earlier.put(ringing, prompt);
        }
        ringing = call;
        prompt = MXAlertDialog.showConfirm(AppConfig.getTopActivity(), null,
                AppConfig.getString(R.string._s_is_calling, caller), R.string.Accept, R.string.Decline,
                new MXAlertDialog.ActionListener() {
                    @Override
                    public void onPositive() {
                        answer(call);
                    }

                    @Override
                    public void onNegative() {
                        ChatClientImpl.getInstance().rejectCall(call, null);
                    }
                });
    }

    private void answer(Call call) {
        ChatClientImpl.getInstance().joinCall(call, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                CallSessionHolder.getInstance().setSession(session);
                Navigator.showMeet(AppConfig.getTopActivity(), null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.w(TAG, "answer: {} {}", errorCode, message);
            }
        });
    }

    @Override
    public void onCallsUpdated(List<Call> calls) {
        for (Iterator<Map.Entry<Call, AlertDialog>> it = earlier.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Call, AlertDialog> entry = it.next();
            if (calls.contains(entry.getKey()) && entry.getKey().getState().isFinished()) {
                entry.getValue().dismiss();
                it.remove();
            }
        }
        if (prompt != null && calls.contains(ringing) && ringing.getState().isFinished()) {
            prompt.dismiss();
            prompt = null;
        }
    }
}
