/*
 * Places, joins, rejects and cancels one-to-one calls by running each call inside a meet and
 * recording it as a call log, all through one shared client instance. An outgoing call starts a
 * meet and waits for audio to auto-join. It then queries the meet for its board, creates a call
 * log, and hands the caller a CallSessionImpl wrapping both, which is also kept as
 * lastCallSession. Cancelling works by flag: cancelCall records a callback hash, and each later
 * asynchronous step calls tryCancelCall, which ends the meet and stops the chain. Created and
 * updated call logs reach this class only after setCallEventListener installs a
 * UserCallLogsInteractor with this class as its listener. They are cached as Call objects keyed by
 * log id, so later updates reuse the same instance. ensureCallSessionNull is checked before a call
 * is started or an incoming call is shown, so at most one live session is tracked.
 */
package com.belrazo.sdk2.chat.impl;

import org.apache.commons.lang3.StringUtils;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.UserCallLogsInteractor;
import com.belrazo.binder.model.api.ContactsService;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.call.ContactManager;
import com.belrazo.binder.ui.call.uc.SipDomainResolver;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetEndCallback;
import com.belrazo.meetsdk.session.meet.MeetStartOptions;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.chat.ChatClient;
import com.belrazo.sdk2.chat.ChatClientUCCallEx;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.impl.CallSessionImpl;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide client that also listens to call-log changes, so it holds per-call state between
 * the calls its methods start and the log events that follow.
 */
public class ChatClientImpl
        implements UserCallLogsInteractor.UserCallLogsListener, ChatClient {
    private static final String TAG = "ChatClientImpl";
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile ChatClientImpl instance;
    private MeetSession meetSession;
    /**
     * Regex for every character other than digits, '*', '#' and '+'; replacing matches with ""
     * turns "+1 (555) 010-2233" into "+15550102233".
     */
    public static final String PHONE_NUM_PATTERN = "[^0-9*#+]";
    /**
     * Calls built from logs whose type is 20, keyed by log id; reusing the entry keeps one Call
     * object per log across created and updated events.
     */
    private Map<String, Call> userCallById = new HashMap<>();
    /**
     * Same cache for logs whose type is 10, kept apart so created events for these logs are never
     * shown as incoming calls.
     */
    private Map<String, Call> meetCallById = new HashMap<>();
    /**
     * Keys are callback hash codes set by cancelCall; an entry stays until a later step of that
     * call sees it and removes it in tryCancelCall or handleExistingChat.
     */
    private SparseBooleanArray canceledCallbacks = new SparseBooleanArray();
    private ChatClientUCCallEx.CallEventListener callEventListener;
    private UserCallLogsInteractor userCallLogsInteractor;
    /**
     * Set just before a session is handed to the caller. Cleared when its log reaches a finished
     * state, when the listener is removed, or when ensureCallSessionNull finds its meet no longer
     * in progress.
     */
    private CallSessionImpl lastCallSession;
    /**
     * The incoming call currently shown to the app; while set, further incoming calls are ignored
     * by handleIncomingCall.
     */
    private Call incomingCall;

    /**
     * Lazily creates the shared instance with double-checked locking. Because cleanup sets
     * instance to null, the next call after cleanup builds a new client with empty caches and no
     * listener.
     */
    public static ChatClientImpl getInstance() {
        if (instance == null) {
            synchronized (ChatClientImpl.class) {
                if (instance == null) {
                    instance = new ChatClientImpl();
                }
            }
        }

        return instance;
    }

    /**
     * Builds a new contacts interactor for each lookup, subscribes to the full contact list and
     * returns the first contact whose unique id and org id both match. TextUtils.equals treats two
     * nulls as equal, so a null orgId matches contacts without one. The callback gets null when
     * nothing matches.
     */
    @Override
    public void getContactWithUniqueId(
            String uniqueId, String orgId, ApiCallback<User> callback) {
        Log.i(TAG, "getContactWithUniqueId() called() with uniqueId = {}, orgId = {}, callback = {}", uniqueId, orgId, callback);
        final ContactsService contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        contactsInteractor.init(BoardRequestClient.getInstance(), null);
        contactsInteractor.subscribeContacts(new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleContacts((Collection<SimpleContact>) o);
            }

            public void handleContacts(Collection<SimpleContact> contacts) {
                Log.i(TAG, "getContactWithUniqueId() subscribe contacts success with contact size = {}", contacts.size());
                User user = null;
                for (SimpleContact contact : contacts) {
                    if (contact != null
                            && TextUtils.equals(uniqueId, contact.getUniqueId())
                            && TextUtils.equals(orgId, contact.getOrgId())) {
                        user = new UserImpl(contact);
                        break;
                    }
                }
                // The interactor is released on both the success and error paths, so each lookup
                // leaves no subscription behind.
                contactsInteractor.cleanup();
                callback.onCompleted(user);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getContactWithUniqueId() subscribe failed with errorCode = {}, errorMsg = {}", errCode, errMsg);
                contactsInteractor.cleanup();
                callback.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Reads only ContactManager's local contacts; returns null for an unknown user id instead of
     * fetching it.
     */
    public User getContactWithUserId(String userId) {
        Contact contact = ContactManager.getInstance().getByUserId(userId);
        return contact != null ? new UserImpl(contact) : null;
    }

    /**
     * Same local lookup keyed by phone number; null when no contact has that number.
     */
    public User getContactWithNumber(String number) {
        Contact contact = ContactManager.getInstance().getByNumber(number);
        return contact != null ? new UserImpl(contact) : null;
    }

    /**
     * PhoneNumberUtils.compare matches numbers loosely, ignoring formatting, so "555-0102" can
     * equal "(555) 0102"; a null contact is never a match.
     */
    public boolean isMobileNumber(String number, Contact contact) {
        if (contact == null) {
            return false;
        }

        return PhoneNumberUtils.compare(number, contact.getPhoneNumber());
    }

    /**
     * A null or empty userId does nothing and the callback is never called. On success the
     * callback fires only when the added contact is not null.
     */
    public void addContactWithUserId(String userId, ApiCallback<User> callback) {
        if (!StringUtils.isEmpty(userId)) {
            ContactManager.getInstance().addContact(userId, new ApiBase.Callback() {
                @Override
                public void onCompleted(Object o) {
                    handleContact((SimpleContact) o);
                }

                public void handleContact(SimpleContact contact) {
                    Log.i(TAG, "addContactWithUserId: completed");
                    if (callback != null && contact != null) {
                        callback.onCompleted(new UserImpl(contact));
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "onError: errorCode={}, message={}", errCode, errMsg);
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }
                }
            });
        }
    }

    /**
     * Ends any active meet asynchronously, cleans up the shared request client and detaches the
     * listener. Detaching goes through setCallEventListener(null), which also clears the call
     * caches and the call-log interactor. The instance reference is dropped at once and again when
     * the meet end finishes, so getInstance returns a fresh client afterwards.
     */
    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup() called");
        // if there is an active meet, end it
        if (meetSession != null) {
            Log.w(TAG, "cleanup: meet session is not null and end it now.");
            meetSession.endOrLeaveMeet(new ApiCallback<String>() {
                @Override
                public void onCompleted(String s) {
                    handleEndCompleted(s);
                }

                // Success and error both release the session the same way; the meet is treated as
                // gone either way.
                public void handleEndCompleted(String meetId) {
                    meetSession.cleanup();
                    meetSession = null;
                    instance = null;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "cleanup: endOrLeaveMeet onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMsg);
                    meetSession.cleanup();
                    meetSession = null;
                    instance = null;
                }
            });
        }

        BoardRequestClient.getInstance().cleanup();

        if (callEventListener != null) {
            setCallEventListener(null);
        }

        instance = null;
    }

    /**
     * Outgoing call to a known user. After the guard, it checks the private chat with the peer,
     * starts a meet with audio auto-join, and queries that meet to create a call log tied to the
     * peer's user id. The result arrives as a CallSession through the callback. Every asynchronous
     * step re-checks cancellation, because cancelCall can come at any time.
     */
    @Override
    public void startCall(User user, ApiCallback<CallSession> callback) {
        Log.i(TAG, "startCall() called with: user = {}, apiCallback = {}", user, callback);
        // Refuses a second call while the remembered session's meet is still in progress; error
        // code -3000 marks this local rejection.
        if (!ensureCallSessionNull()) {
            if (callback != null) {
                callback.onError(-3000, "Existing call session");
            }

            return;
        }

        // The meet topic is the localized call string with the current user's display name filled
        // in; autoJoinAudio makes the AudioJoinListener below fire.
        MeetStartOptions options = new MeetStartOptions();
        options.topic =
                AppConfig.getString(R.string._s_Call, new Object[]{ContactNameFormatter.getDisplayName(ProfileInteractorImpl.getInstance().getCurrentUser())});
        options.autoJoinAudio = true;
        MeetManager.getInstance().prepare(true, false);

        // Only UserImpl carries the contact needed for the peer user id; any other User, including
        // null, fails with -3000.
        if (user instanceof UserImpl) {
            Log.i(TAG, "startCall: check existing 1 on 1 binder");
            // check existing 1 on 1 binder
            CallSessionImpl.checkPrivateChatExisting(user, true, new ApiBase.Callback() {
                @Override
                public void onCompleted(Object o) {
                    handleExistingChat((UserBinder) o);
                }

                public void handleExistingChat(UserBinder binder) {
                    // No meet exists yet at this point, so a cancel only clears the flag instead
                    // of going through tryCancelCall and ending a meet.
                    if (isCallCanceled(callback)) {
                        Log.w(TAG, "checkPrivateChatExisting: canceled");
                        removeCanceledCallback(callback);
                        return;
                    }

                    Log.i(TAG, "checkPrivateChatExisting: completed");
                    MeetManager.getInstance().startMeet(options
                            , null
                            , false
                            , new MeetManager.MeetStartListener() {
                                @Override
                                public void onMeetStarted(String meetId) {
                                    Log.i(TAG, "onMeetStarted: meetId={}", meetId);
                                    // Its result is ignored: if the call was cancelled,
                                    // tryCancelCall has already ended the new meet and cleared the
                                    // flag.
                                    tryCancelCall(callback, null);
                                }

                                @Override
                                public void onMeetStartFailed(int errCode, String errMsg) {
                                    Log.e(TAG, "onMeetStartFailed: errorCode={}, errMsg={}", errCode, errMsg);
                                    if (callback != null) {
                                        callback.onError(errCode, errMsg);
                                    }
                                }
                            }
                            , new MeetManager.AudioJoinListener() {
                                @Override
                                public void onAudioAutoJoined() {
                                    Log.i(TAG, "onAudioAutoJoined");
                                    // we need check it again
                                    if (tryCancelCall(callback, null)) {
                                        return;
                                    }

                                    // query with meet
                                    queryMeetAndCreateCallLog(MeetManager.getInstance().getMeetId(),
                                            ((UserImpl) user).getUserObject(), callback);
                                }

                                @Override
                                public void onAudioAutoJoinFailed(MeetError meetError) {
                                    Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}",
                                            meetError.getErrorCode(), meetError.getErrorMessage());
                                    if (callback != null) {
                                        callback.onError(meetError.getErrorCode(), meetError.getErrorMessage());
                                    }

                                    // A meet without audio is not usable for the call, so it is
                                    // ended after the error is reported.
                                    MeetManager.getInstance().endMeet(null);
                                }
                            });
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (callback != null) {
                        callback.onError(errCode, errMsg);
                    }
                }
            });

        } else {
            if (callback != null) {
                callback.onError(-3000, "No peer user info.");
            }
        }


    }

    /**
     * callbackHash must be the hashCode of the ApiCallback given to startCall, startPBXCall or
     * joinCall, since isCallCanceled looks the flag up by callback.hashCode(). Any meet in
     * progress is ended at once. The flag is still stored so steps already running stop when they
     * next check it.
     */
    @Override
    public void cancelCall(int callbackHash) {
        if (MeetManager.isMeetInProgress()) {
            Log.i(TAG, "cancelCall: meet existing, end directly!");
            MeetManager.getInstance().endMeet(null);
        }

        Log.i(TAG, "cancelCall: callbackHash={}", callbackHash);
        canceledCallbacks.put(callbackHash, true);
    }

    /**
     * Dials a number with no contact attached, so the SIP address gets no display name.
     */
    @Override
    public void startPBXCall(String dialedNumber, ApiCallback<CallSession> apiCallback) {
        startPBXCall(null, dialedNumber, apiCallback);
    }

    /**
     * Throws on a null or empty number. If stripping leaves nothing, for example "abc-", it
     * returns without calling the callback. Otherwise it starts a meet and creates a call log that
     * carries a SIP address.
     */
    public void startPBXCall(User user, String dialedNumber, final ApiCallback<CallSession> callback) {
        Log.i(TAG, "startPBXCall: user={}, number={}", user, dialedNumber);
        if (StringUtils.isEmpty(dialedNumber)) {
            throw new IllegalArgumentException("The number must not be empty!");
        }

        // Keeps only digits, '*', '#' and '+', e.g. "*72 (1001)" becomes "*721001".
        final String dialStr = dialedNumber.replaceAll(PHONE_NUM_PATTERN, "");
        Log.i(TAG, "startPBXCall: dialString={}", dialStr);
        if (StringUtils.isEmpty(dialStr)) {
            Log.w(TAG, "startPBXCall: empty number");
            return;
        }

        if (!ensureCallSessionNull()) {
            if (callback != null) {
                callback.onError(-3000, "Existing call session");
            }

            return;
        }

        // start meet
        MeetStartOptions options = new MeetStartOptions();
        options.topic =
                AppConfig.getString(R.string._s_Call, new Object[]{ContactNameFormatter.getDisplayName(ProfileInteractorImpl.getInstance().getCurrentUser())});
        options.autoJoinAudio = true;

        MeetManager.getInstance().prepare(true, false);

        // A non-null user must be a UserImpl; its contact supplies the display name used in the
        // SIP address.
        final Contact contact = user != null ? ((UserImpl) user).getUserObject() : null;
        startMeetCall(options, contact, dialStr, callback);
    }

    /**
     * Same start sequence as startCall, but once audio joins it goes to makeUserCallLog, which
     * records the dialed SIP address instead of a peer user id.
     */
    private void startMeetCall(MeetStartOptions options, final Contact contact, final String dialStr, final ApiCallback<CallSession> callback) {
        MeetManager.getInstance().startMeet(options
                , null
                , false
                , new MeetManager.MeetStartListener() {
                    @Override
                    public void onMeetStarted(String meetId) {
                        // Result ignored; a cancelled call just has its meet ended here.
                        tryCancelCall(callback, null);
                    }

                    @Override
                    public void onMeetStartFailed(int errCode, String errMsg) {
                        if (callback != null) {
                            callback.onError(errCode, errMsg);
                        }
                    }
                }
                , new MeetManager.AudioJoinListener() {
                    @Override
                    public void onAudioAutoJoined() {
                        // check again
                        if (tryCancelCall(callback, null)) {
                            return;
                        }

                        // query meet and make call log
                        makeUserCallLog(MeetManager.getInstance().getMeetId(), contact, dialStr, callback);
                    }

                    @Override
                    public void onAudioAutoJoinFailed(MeetError meetError) {
                        if (callback != null) {
                            callback.onError(meetError.getErrorCode(), meetError.getErrorMessage());
                        }

                        MeetManager.getInstance().endMeet(null);
                    }
                });

    }


    /**
     * Queries the meet to learn its board id, then creates a call log with the fixed status, type
     * and state values plus the peer's user id. The log and meet become a CallSessionImpl. It
     * needs setCallEventListener to have installed userCallLogsInteractor. A failure at either
     * step is reported and the meet is ended.
     */
    private void queryMeetAndCreateCallLog(final String meetId, final Contact contact, final ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleBinder((UserBinder) o);
            }

            public void handleBinder(final UserBinder binder) {
                Log.i(TAG, "queryMeet: success.");
                if (userCallLogsInteractor != null) {
                    UserCallLogsInteractor.CallLogRequest request = new UserCallLogsInteractor.CallLogRequest();

                    request.status = 100;
                    // Type 10 is the value the log listeners file under meetCallById, so the
                    // created log is never shown back to this client as an incoming call.
                    request.type = 10;
                    request.state = 10;
                    request.meetId = meetId;
                    request.boardId = binder.getBoardId();
                    request.peerUserId = contact.getUserId();

                    userCallLogsInteractor.createCallLog(request, new ApiBase.Callback() {
                        @Override
                        public void onCompleted(Object o) {
                            handleCallLog((UserCallLog) o);
                        }

                        public void handleCallLog(UserCallLog callLog) {
                            Log.i(TAG, "createCallLog: completed");
                            // The log now exists, so it is passed along and a cancel also updates
                            // the log's status, not just the meet.
                            if (tryCancelCall(callback, callLog)) {
                                return;
                            }

                            Call call = new Call(callLog);
                            MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                            // Stored before the callback so ensureCallSessionNull already blocks
                            // new calls while the caller handles the session.
                            lastCallSession = new CallSessionImpl(call, meetSession);
                            callback.onCompleted(lastCallSession);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createCallLog: errorCode={}, message={}", errorCode, message);
                            callback.onError(errorCode, message);

                            // end the active meet
                            MeetManager.getInstance().endMeet(null);
                        }
                    });
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errCode, errMsg);
                callback.onError(errCode, errMsg);
                MeetManager.getInstance().endMeet(null);
            }
        });
    }

    /**
     * Same as queryMeetAndCreateCallLog, except it checks for a cancel before creating the log and
     * sets a SIP address instead of a peer user id. The SIP host comes from a resolver built from
     * the current user's email.
     */
    private void makeUserCallLog(final String meetId, final Contact contact, final String dialStr, final ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleBinder((UserBinder) o);
            }

            public void handleBinder(final UserBinder binder) {
                Log.i(TAG, "queryMeet: completed");
                // Check the status of call
                if (tryCancelCall(callback, null)) {
                    return;
                }

                if (userCallLogsInteractor != null) {
                    UserCallLogsInteractor.CallLogRequest request = new UserCallLogsInteractor.CallLogRequest();

                    request.status = 100;
                    request.type = 10;
                    request.state = 10;
                    request.meetId = meetId;
                    request.boardId = binder.getBoardId();

                    SipDomainResolver sipDomainResolver = SipDomainResolver.create(ProfileInteractorImpl.getInstance().getUserEmail());
                    Log.i(TAG, "makeUserCallLog: sip address={}", request.sipAddress);

                    // Stripping again changes nothing for input from startPBXCall, which already
                    // stripped it; the pattern is idempotent.
                    String dialString = dialStr.replaceAll(PHONE_NUM_PATTERN, "");
                    Log.i(TAG, "makeUserCallLog: dialString={}", dialString);
                    // Display name choice: first name, else last name, else none. For first name
                    // F, number 1001 and domain D this gives "\"F\" <sip:1001@D>"; with no contact
                    // or no names it gives "<sip:1001@D>".
                    if (contact != null) {
                        if (!StringUtils.isEmpty(contact.getFirstName())) {
                            request.sipAddress = String
                                    .format("\"%s\" <sip:%s@%s>", contact.getFirstName(), dialString, sipDomainResolver.getDomain());
                        } else if (!StringUtils.isEmpty(contact.getLastName())) {
                            request.sipAddress = String
                                    .format("\"%s\" <sip:%s@%s>", contact.getLastName(), dialString, sipDomainResolver.getDomain());
                        } else {
                            request.sipAddress = String.format("<sip:%s@%s>", dialString, sipDomainResolver.getDomain());
                        }
                    } else {
                        request.sipAddress = String.format("<sip:%s@%s>", dialString, sipDomainResolver.getDomain());
                    }

                    userCallLogsInteractor.createCallLog(request, new ApiBase.Callback() {
                        @Override
                        public void onCompleted(Object o) {
                            handleCallLog((UserCallLog) o);
                        }

                        public void handleCallLog(UserCallLog log) {
                            Log.i(TAG, "createCallLog: completed");
                            if (tryCancelCall(callback, log)) {
                                return;
                            }

                            Call call = new Call(log);
                            MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                            lastCallSession = new CallSessionImpl(call, meetSession);
                            callback.onCompleted(lastCallSession);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createCallLog: errorCode={}, message={}", errorCode, message);
                            callback.onError(errorCode, message);

                            // end the active meet
                            MeetManager.getInstance().endMeet(null);
                        }
                    });
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.i(TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", errCode, errMsg);
                callback.onError(errCode, errMsg);

                MeetManager.getInstance().endMeet(null);
            }
        });
    }

    /**
     * Wraps an existing Call, used by joinCall, together with the queried meet into the session
     * handed to the caller. Unlike the outgoing paths, a query error is reported without ending
     * the meet.
     */
    private void queryMeetForCall(final Call call, String meetId, final ApiCallback<CallSession> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().queryMeet(meetId, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleBinder((UserBinder) o);
            }

            public void handleBinder(final UserBinder binder) {
                Log.i(TAG, "queryMeet: completed");
                // Check the status of call
                if (tryCancelCall(callback, null)) {
                    return;
                }

                MeetSessionImpl meetSession = new MeetSessionImpl(binder);
                lastCallSession = new CallSessionImpl(call, meetSession);
                callback.onCompleted(lastCallSession);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.i(TAG, "makeCallSession error with errorCode = {}, errorMessage = {}.", errCode, errMsg);
                callback.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Joins a call from a log. A call with no meet id gets a new meet, is marked CONNECTING with
     * that meet's id and board, and is then wrapped into a session. A call with a meet id is first
     * marked CONNECTING, then its meet is joined. It is marked CONNECTED once audio joins. A null
     * call returns without calling the callback.
     */
    @Override
    public void joinCall(Call call, ApiCallback<CallSession> callback) {
        Log.i(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, callback);
        if (call == null) {
            Log.w(TAG, "joinCall: <call> cannot be null!");
            return;
        }

        MeetManager.getInstance().prepare(true, false);

        // Shared by the join path only; on a successful join it re-checks cancellation before
        // building the session.
        MeetManager.MeetJoinListener joinListener = new MeetManager.MeetJoinListener() {
            @Override
            public void onMeetJoined(final String meetId) {
                Log.i(TAG, "joinCall() success.");
                if (tryCancelCall(callback, null)) {
                    return;
                }

                // query meet
                queryMeetForCall(call, meetId, callback);
            }

            @Override
            public void onMeetJoinFailed(int errCode, String errMsg) {
                Log.e(TAG, "joinCall() called with: call = {}, apiCallback = {}", call, callback);
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }

            @Override
            public void onMeetStateChanged(MeetManager.MeetStateEvent meetStateEvent) {
            }
        };

        // With no meet id the call has to be hosted by a new meet started here; the method returns
        // early so the join path below is skipped.
        if (StringUtils.isEmpty(call.getMeetId())) {
            // Unlike startCall, a blocked attempt here returns without reporting anything to the
            // callback.
            if (!ensureCallSessionNull()) {
                return;
            }

            MeetStartOptions options = new MeetStartOptions();
            options.topic =
                    AppConfig.getString(R.string._s_Call, new Object[]{ContactNameFormatter.getDisplayName(ProfileInteractorImpl.getInstance().getCurrentUser())});
            options.autoJoinAudio = true;
            MeetManager.getInstance().prepare(true, false);
            MeetManager.getInstance().startMeet(options
                    , null
                    , false
                    , new MeetManager.MeetStartListener() {
                        @Override
                        public void onMeetStarted(String meetId) {
                            Log.i(TAG, "joinCall() success.");
                            if (tryCancelCall(callback, null)) {
                                return;
                            }

                            // Records the new meet's id and board id on the call while moving it
                            // to CONNECTING, so the other side can find the meet.
                            CallSessionImpl.updateCallStatus(call, CallState.CONNECTING, MeetManager.getInstance().getMeetId(), MeetManager.getInstance().getMeetBoardId(), null);

                            queryMeetForCall(call, meetId, callback);
                        }

                        @Override
                        public void onMeetStartFailed(int errCode, String errMsg) {
                            Log.i(TAG, "onMeetStartFailed: errCode={}, errMsg={}", errCode, errMsg);
                            if (callback != null) {
                                callback.onError(errCode, errMsg);
                            }
                        }
                    }
                    , new MeetManager.AudioJoinListener() {
                        @Override
                        public void onAudioAutoJoined() {
                            Log.i(TAG, "onAudioAutoJoined");
                            // we need to end meet if call canceled
                            tryCancelCall(callback, null);
                        }

                        @Override
                        public void onAudioAutoJoinFailed(MeetError meetError) {
                            Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}",
                                    meetError.getErrorCode(), meetError.getErrorMessage());
                            // mark this call as failed
                            CallSessionImpl.updateCallStatus(call, CallState.FAILED, null);

                            MeetManager.getInstance().endMeet(null);
                        }
                    });

            return;
        }

        // For the join path: once audio is up the call moves to CONNECTED; if that update fails,
        // the caller gets the error and the meet is ended.
        MeetManager.AudioJoinListener audioJoinListener = new MeetManager.AudioJoinListener() {
            @Override
            public void onAudioAutoJoined() {
                Log.i(TAG, "onAudioAutoJoined");
                // we need to end meet if call canceled
                if (tryCancelCall(callback, null)) {
                    return;
                }

                // update call status to be connected
                if (!StringUtils.isEmpty(call.getMeetId())) {
                    CallSessionImpl.updateCallStatus(call, CallState.CONNECTED, new ApiBase.Callback() {
                        @Override
                        public void onCompleted(Object o) {
                            handleStatus((Void) o);
                        }

                        // Nothing to do on success; the session was already delivered through
                        // queryMeetForCall after the join.
                        public void handleStatus(Void obj) {

                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            if (callback != null) {
                                callback.onError(errorCode, message);
                            }

                            MeetManager.getInstance().endMeet(null);
                        }
                    });
                }
            }

            @Override
            public void onAudioAutoJoinFailed(MeetError meetError) {
                Log.e(TAG, "onAudioAutoJoinFailed: errorCode={}, errorMessage={}",
                        meetError.getErrorCode(), meetError.getErrorMessage());
                // mark this call as failed
                CallSessionImpl.updateCallStatus(call, CallState.FAILED, null);

                MeetManager.getInstance().endMeet(null);
            }
        };

        // update call status to be connecting and join meet
        CallSessionImpl.updateCallStatus(call, CallState.CONNECTING, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleStatus((Void) o);
            }

            public void handleStatus(Void obj) {
                MeetManager.getInstance().joinMeet(call.getMeetId(), false, joinListener, audioJoinListener);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Returns true when cancelCall flagged this callback. In that case it updates the given log's
     * status with 200 if there is a log, ends the active meet and removes the flag. Removing the
     * flag means a later call that reuses the same callback is not cancelled by an old request.
     * Status update failures are only logged.
     */
    private boolean tryCancelCall(ApiCallback<CallSession> callback, UserCallLog callLog) {
        if (isCallCanceled(callback)) {
            Log.i(TAG, "tryCancelCall: cancel -> {}", callback);
            if (callLog != null) {
                Log.i(TAG, "tryCancelCall: update call status to CANCELED. calllog={}", callLog);
                InteractorFactory.getInstance().makeUserCallLogsInteractor().updateStatus(callLog, 200, new ApiBase.Callback() {
                    @Override
                    public void onCompleted(Object o) {
                        handleUpdate((Void) o);
                    }

                    public void handleUpdate(Void obj) {
                        Log.i(TAG, "tryCancelCall: completed");
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "tryCancelCall: errorCode={}, message={}", errCode, errMsg);
                    }
                });
            }

            MeetManager.getInstance().endMeet(null);
            removeCanceledCallback(callback);
            return true;
        }

        return false;
    }

    /**
     * A null callback can never be cancelled, since there is no hash to look up.
     */
    private boolean isCallCanceled(ApiCallback<CallSession> callback) {
        return callback != null && canceledCallbacks.get(callback.hashCode());
    }

    /**
     * Null-safe; deleting a key that was never flagged has no effect on the SparseBooleanArray.
     */
    private void removeCanceledCallback(ApiCallback<CallSession> callback) {
        if (callback != null) {
            Log.i(TAG, "removeCanceledCallback: apiCallback={}", callback);
            canceledCallbacks.delete(callback.hashCode());
        }
    }

    /**
     * Marks the call DECLINED. The optional callback completes with null, or gets the update's
     * error.
     */
    @Override
    public void rejectCall(Call call, final ApiCallback<Void> callback) {
        Log.i(TAG, "rejectCall() called with: call = {}, apiCallback = {}", call, callback);
        CallSessionImpl.updateCallStatus(call, CallState.DECLINED, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                handleReject((Void) o);
            }

            public void handleReject(Void obj) {
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errCode, String message) {
                if (callback != null) {
                    callback.onError(errCode, message);
                }
            }
        });
    }

    /**
     * A non-null listener turns on incoming-call tracking. It subscribes contacts, replaces any
     * earlier call-log interactor with a new one bound to the current user with this class as its
     * listener, and subscribes to logs. Those results arrive later through onUserCallLogs*. A null
     * listener undoes this and also forgets the last session, the incoming call and both caches.
     */
    @Override
    public void setCallEventListener(ChatClientUCCallEx.CallEventListener eventListener) {
        callEventListener = eventListener;

        if (callEventListener != null) {
            ContactManager.getInstance().subscribe();

            // The old interactor is cleaned up first, so only one interactor feeds this client's
            // log callbacks.
            if (userCallLogsInteractor != null) {
                userCallLogsInteractor.cleanup();
            }
            userCallLogsInteractor = InteractorFactory.getInstance().makeUserCallLogsInteractor();
            userCallLogsInteractor.init(ProfileInteractorImpl.getInstance().getCurrentUser(), this);

            userCallLogsInteractor.subscribe(new ApiBase.Callback() {
                @Override
                public void onCompleted(Object o) {
                    handleLogs((List<UserCallLog>) o);
                }

                public void handleLogs(List<UserCallLog> logs) {
                }

                @Override
                public void onError(int errCode, String message) {

                }
            });

        } else {
            ContactManager.getInstance().unsubscribe();

            lastCallSession = null;
            incomingCall = null;
            userCallById.clear();
            meetCallById.clear();
            if (userCallLogsInteractor != null) {
                userCallLogsInteractor.cleanup();
                userCallLogsInteractor = null;
            }
        }
    }

    /**
     * Caches every new log as a Call. Only type-20 logs are collected as candidates, and only the
     * first one is considered, and only when its state is INITIALIZED or RINGING. For a batch
     * [type 10 A, type 20 B ringing, type 20 C], only B is handled.
     */
    @Override
    public void onUserCallLogsCreated(List<UserCallLog> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        List<Call> calls = new ArrayList<>();
        for (UserCallLog item : items) {
            if (item != null) {
                int type = item.getType();
                if (type == 20) {
                    Call call = userCallById.get(item.getId());
                    if (call == null) {
                        call = new Call(item);
                        userCallById.put(item.getId(), call);
                    }
                    calls.add(call);
                } else if (type == 10) {
                    Call meetCall = meetCallById.get(item.getId());
                    if (meetCall == null) {
                        meetCall = new Call(item);
                        meetCallById.put(item.getId(), meetCall);
                    }
                }
            }
        }

        if (!calls.isEmpty()) {
            Call call = calls.get(0);
            Log.i(TAG, "onUserCallLogsCreated: call={}", call);

            if (call != null) {
                CallState state = call.getState();
                if (state == CallState.INITIALIZED || state == CallState.RINGING) {
                    handleIncomingCall(call);
                }
            }
        }
    }

    /**
     * Shows an incoming call only when no live session or meet exists and no other incoming call
     * is pending. incomingCall is set before the asynchronous RINGING update, so repeat events for
     * any call are ignored in the meantime. The listener hears about the call once RINGING is
     * stored.
     */
    private void handleIncomingCall(final Call call) {
        Log.i(TAG, "handleIncomingCall: begin");
        if (!ensureCallSessionNull() || MeetManager.isMeetInProgress()) {
            Log.w(TAG, "handleIncomingCall: already in a call/meet!");
            return;
        }

        if (incomingCall == null) {
            Log.i(TAG, "handleIncomingCall: received a new call");
            incomingCall = call;

            // update to be ringing
            CallSessionImpl.updateCallStatus(call, CallState.RINGING, new ApiBase.Callback() {
                @Override
                public void onCompleted(Object o) {
                    handleRinging((Void) o);
                }

                public void handleRinging(Void obj) {
                    // new call received
                    Log.i(TAG, "handleIncomingCall: completed");
                    if (callEventListener != null) {
                        callEventListener.onCallsReceived(Arrays.asList(new Call[]{call}));
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "handleIncomingCall: errorCode={}, message={}", errorCode, message);
                    // If the update failed but the call is already RINGING, the app is still told,
                    // so the ring is not lost.
                    if (call != null && call.getState() == CallState.RINGING) {
                        Log.i(TAG, "handleIncomingCall: already in ring");

                        // still received a new call and give it to app
                        if (callEventListener != null) {
                            callEventListener.onCallsReceived(Arrays.asList(new Call[]{call}));
                        }
                    }
                }
            });

        } else {
            Log.w(TAG, "handleIncomingCall: call existing");
        }

        Log.i(TAG, "handleIncomingCall: end");
    }

    /**
     * Deleted logs are ignored; cached Call entries stay in the maps.
     */
    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> list) {

    }

    /**
     * Refreshes cached calls from updated logs. Unlike the created handler, it collects both
     * types. It clears incomingCall once that call reaches a terminal state. For the remembered
     * session it sends a call feed on outgoing terminal states, ends a background meet and forgets
     * the session when the call finishes. The listener then gets every collected call, which is an
     * empty list when no item has type 10 or 20.
     */
    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        List<Call> calls = new ArrayList<>();

        for (UserCallLog item : items) {
            if (item != null) {
                Call call = null;
                int type = item.getType();
                if (type == 20) {
                    call = userCallById.get(item.getId());
                    if (call == null) {
                        call = new Call(item);
                        userCallById.put(item.getId(), call);
                    }

                    calls.add(call);
                } else if (type == 10) {
                    call = meetCallById.get(item.getId());
                    if (call == null) {
                        call = new Call(item);
                        meetCallById.put(item.getId(), call);
                    }

                    calls.add(call);
                }

                // Logs of any other type produce no Call and are skipped, though the listener is
                // still called afterwards.
                if (call == null) {
                    continue;
                }

                CallState state = call.getState();
                // reset incoming call
                if (incomingCall != null && incomingCall.equals(call)) {
                    // reset last incoming call
                    if (state == CallState.CANCELED
                            || state == CallState.DECLINED
                            || state == CallState.NO_ANSWER
                            || state == CallState.ENDED
                            || state == CallState.FAILED) {
                        incomingCall = null;
                    }
                }

                // Compared with equals, so a Call cached here can match the session's Call even
                // when it is a different object.
                boolean isLastCallSession = lastCallSession != null && call.equals(lastCallSession.getCall());
                Log.i(TAG, "onUserCallLogsUpdated: call={}, isLastCallSession={}", call, isLastCallSession);
                if (isLastCallSession) {
                    // send call feed if the call ends
                    if (call.isOutgoing()) {
                        // Outgoing calls get a feed for ENDED, DECLINED, CANCELED and NO_ANSWER
                        // with the same state; FAILED and non-terminal states get none.
                        if (state == CallState.ENDED) {
                            CallSessionImpl.sendCallFeed(call, CallState.ENDED);
                        } else if (state == CallState.DECLINED) {
                            CallSessionImpl.sendCallFeed(call, CallState.DECLINED);
                        } else if (state == CallState.CANCELED) {
                            CallSessionImpl.sendCallFeed(call, CallState.CANCELED);
                        } else if (state == CallState.FAILED) {
                            // no call feed for a failed call
                        } else if (state == CallState.NO_ANSWER) {
                            CallSessionImpl.sendCallFeed(call, CallState.NO_ANSWER);
                        }
                    }

                    // Only a background meet is ended here; a foreground meet is left for the user
                    // to close.
                    if (state.isFinished() && MeetManager.getInstance().isBackground()) {
                        // end the active background meet
                        Log.i(TAG, "onUserCallLogsUpdated: end background meet");
                        MeetManager.getInstance().endMeet(null);
                    }

                    // reset lastCallSession
                    if (state.isFinished()) {
                        lastCallSession = null;
                    }
                }
            }
        }

        if (callEventListener != null) {
            callEventListener.onCallsUpdated(calls);
        }
    }

    /**
     * Returns true when a new call may start: either no session is remembered, or its meet is no
     * longer in progress. In the second case it also clears the stale session and any incomingCall
     * that belongs to it, so calling it has side effects even when it returns true.
     */
    private boolean ensureCallSessionNull() {
        if (lastCallSession == null) {
            return true;
        }

        MeetSession meetSession = lastCallSession.getMeetSession();
        if (meetSession != null && meetSession.getMeet() != null && meetSession.getMeet().isInProgress()) {
            Log.w(TAG, "ensureCallSessionNull: a session is in-progress");
            return false;
        }

        Log.i(TAG, "ensureCallSessionNull: the last call session is invalid");
        if (incomingCall != null && incomingCall.equals(lastCallSession.getCall())) {
            Log.i(TAG, "ensureCallSessionNull: reset last incoming call");
            incomingCall = null;
        }

        lastCallSession = null;
        return true;
    }
}
