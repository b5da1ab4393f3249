/*
 * Defines the chat view contract and a presenter that listens to a MembersInteractor and starts
 * audio or video calls from the chat. initialize creates the interactor and auto-accepts a binder
 * whose status is 10. attachView loads the binder, and each member or binder change just asks the
 * view to refresh. startAudioCall may take two passes: for a local board that is not yet synced,
 * it syncs the board and posts a MeetNowEvent, and startMeetNow later records the meet board,
 * marks it synced and calls in again. Once a peer is found it places a direct call when calls are
 * supported, creates a meet and invites the peer otherwise, and shows the member list when no peer
 * fits.
 */
package com.belrazo.mepsdk.conversation;

import android.text.TextUtils;

import com.belrazo.binder.config.Features;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.MembersInteractor;
import com.belrazo.binder.model.api.MembersInteractor.MembersEvent;
import com.belrazo.binder.model.api.MembersInteractor.MembersListener;
import com.belrazo.binder.model.api.MembersInteractorImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.model.util.MemberUtils;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.call.CallConfig;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.event.MeetNowEvent;
import com.belrazo.binder.ui.event.MeetNowEvent.MeetType;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.common.framework.R;
import com.belrazo.core.BelrazoCore;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ChatContract {

    interface ChatView extends BaseView {
        void setMembers(List<Member> members);

        void refreshView();

        void showError();

        void showProgress();

        void showLoading();

        void showMemberList(List<Member> membersList, boolean video);

        void showMember(Member peerMember);

        void showMeetCreated(String s);
    }

    class ChatPresenter implements MembersListener, Presenter<ChatView, UserBinder> {

        /**
         * The binder passed to initialize, also handed to the call as CallParams.binder.
         */
        private UserBinder binder;
        private MembersInteractor interactor;
        /**
         * Built from the binder's board id, it supplies members, type and the local flag to
         * startAudioCall; it stays null only before initialize.
         */
        private BinderDetail binderModel;
        private ChatView view;
        /**
         * The other party of a call, chosen in startAudioCall and cleared only by cleanup, so a
         * peer picked once is kept for later calls.
         */
        private Member peerMember;
        /**
         * Board id recorded by startMeetNow. deleteLocalBoard removes it when a call starts or a
         * sync fails.
         */
        private String localBoardId;
        /**
         * Once true, startAudioCall skips the local board sync step. Cleared by cleanup.
         */
        private boolean localBoardSynced;

        @Override
        public void initialize(final UserBinder binder) {
            // initialize must run before attachView, since attachView needs the interactor and
            // binder set here.
            this.binder = binder;
            binderModel = new BinderDetail();
            binderModel.setBoardId(binder.getBoardId());
            interactor = createInteractor();
            interactor.addListener(this);

            // Binders in status 10 are accepted automatically; the result is only logged and the
            // view is not told.
            if (binder.getStatus() == 10) {
                Log.i("ChatContract.Presenter", "initialize: auto join to the chat");
                InteractorFactory.getInstance().makeUserBindersInteractor().acceptBinder(binder, new ApiBase.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i("ChatContract.Presenter", "acceptBinder: success");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.w("ChatContract.Presenter", "acceptBinder: errorCode={}, message={}", i, s);
                    }
                });
            }
        }

        @Override
        public void cleanup() {
            // After cleanup the interactor is gone, so attachView, loadMembers and showMembers do
            // nothing until initialize runs again.
            peerMember = null;
            localBoardSynced = false;
            if (interactor != null) {
                interactor.release();
                interactor = null;
            }
        }

        @Override
        public void attachView(ChatView view) {
            this.view = view;
            if (interactor != null) {
                // Passes no callback, so results reach the presenter only through the listener
                // methods below.
                interactor.loadBinder(binder, null);
            }
        }

        public void startMeetNow(String meetBoardId, MeetType type) {
            // The flag is set before calling in, so startAudioCall skips the sync pass. Meet types
            // other than the two handled here only record the board id and flag.
            localBoardId = meetBoardId;
            localBoardSynced = true;
            if (type == MeetType.VIDEO_MEET_NOW) {
                startAudioCall(true);
            } else if (type == MeetType.VOICE_MEET_NOW) {
                startAudioCall(false);
            }
        }

        @Override
        public void detachView() {
            view = null;
        }

        /**
         * Package-private, so a subclass in this package can return a different MembersInteractor.
         */
        MembersInteractor createInteractor() {
            return new MembersInteractorImpl();
        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onCallStarted(boolean b) {
            // Deletes the meet board recorded by startMeetNow, then reloads members without a
            // callback and refreshes the view.
            deleteLocalBoard();
            interactor.loadMembers(null);

            if (view != null) {
                view.refreshView();
            }
        }

        @Override
        public void onSyncError(int i, String s) {
            // A failed sync also discards the recorded meet board.
            deleteLocalBoard();
        }

        @Override
        public void onMembersAdded(List<Member> list) {
            if (view != null) {
                view.refreshView();
            }
        }

        @Override
        public void onMembersRemoved(List<Member> list) {
            if (view != null) {
                view.refreshView();
            }
        }

        @Override
        public void onMembersUpdated(List<Member> list) {
            if (view != null) {
                view.refreshView();
            }
        }

        @Override
        public void onBinderUpdated() {
            if (view != null) {
                view.refreshView();
            }
        }

        @Override
        public void onBinderChanged() {
            if (view != null) {
                view.refreshView();
            }
        }

        /**
         * Failures, progress, stop and generic events are ignored.
         */
        @Override
        public void onFailed(int errorCode, String s) {

        }

        @Override
        public void onMemberProgress(Member member, long l) {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onEvent(MembersEvent membersEvent) {

        }

        /**
         * Hands the list filtered by MemberUtils.filterMembers to setMembers. Errors are dropped,
         * and without an interactor nothing happens.
         */
        public void loadMembers() {
            if (interactor != null) {
                interactor.loadMembers(new ApiBase.Callback<List<Member>>() {
                    @Override
                    public void onCompleted(List<Member> membersList) {
                        if (view != null) {
                            List<Member> filtered = MemberUtils.filterMembers(membersList);
                            view.setMembers(filtered);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
            }
        }

        public void startAudioCall(final boolean video) {
            if (binderModel == null) {
                Log.w("ChatContract.Presenter", "startAudioCall: no binder object!");
                return;
            }

            // The first request on a local board only syncs the board and posts a
            // MeetNowEvent. No call is placed on this pass.
            if (!localBoardSynced && binderModel.isLocal()) {
                // The inner board is synced, and the response string is used as the binder id for
                // queryBinder. The binder found is posted in a MeetNowEvent, together with the
                // inner board id and the requested media type.
                LocalBoardUtils.syncLocalBoard(binderModel.getInnerBoardId(), new ApiBase.Callback<String>() {
                    @Override
                    public void onCompleted(String s) {
                        Log.i("ChatContract.Presenter", "syncLocalBoard: response={}", s);
                        InteractorFactory.getInstance().makeUserBindersInteractor().queryBinder(s, new ApiBase.Callback<UserBinder>() {
                            @Override
                            public void onCompleted(UserBinder userBinder) {
                                Log.i("ChatContract.Presenter", "queryBinder: success");
                                MeetType type = video ? MeetType.VIDEO_MEET_NOW : MeetType.VOICE_MEET_NOW;
                                MeetNowEvent event = new MeetNowEvent(type, binderModel.getInnerBoardId(), userBinder);
                                EventBus.getDefault().post(event);
                            }

                            @Override
                            public void onError(int i, String s) {
                                Log.e("ChatContract.Presenter", "queryBinder: errorCode={}, message={}", i, s);
                                if (view != null) {
                                    view.showError();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e("ChatContract.Presenter", "syncLocalBoard: errorCode={}, message={}", i, s);
                        if (view != null) {
                            view.showError();
                        }
                    }
                });
                // The flag is set at once, before the async sync finishes. A second request made
                // while the sync runs therefore goes on to the call path instead of syncing again.
                localBoardSynced = true;
                return;
            }

            // The first member who is not the current user becomes the peer. The peer stays set
            // across calls until cleanup.
            if (binderModel.hasMembers()) {
                List<Member> members = binderModel.getMembers();
                for (Member member : members) {
                    if (!member.isCurrentUser()) {
                        peerMember = member;
                        break;
                    }
                }
            }
            Log.d("ChatContract.Presenter", "startAudioCall: begin");

            if (binderModel != null) {
                // Only type 2 binders can call directly; any other type goes straight to the
                // member list.
                int type = binderModel.getType();
                if (type == 2) {
                    // Read once and passed to both the direct call and the meet.
                    boolean enabled = BelrazoCore.getInstance().getBinderStateManager().isCallAllowed();
                    boolean requestEnd = false;

                    List<Member> members2 = binderModel.getMembers();
                    // Any member already in a call sets requestEnd, and the first non-current
                    // member becomes the peer if none was set. For example, members [me, A in
                    // call] set the peer to A in the first loop, but requestEnd becomes true, so
                    // the member list is shown instead of a call.
                    if (members2 != null && members2.isEmpty() == false) {
                        for (Member m : members2) {
                            if (m.isInCall())
                                requestEnd = true;
                            else if (!m.isCurrentUser() && null == peerMember) {
                                peerMember = m;
                            }
                        }
                    }

                    Log.d("ChatContract.Presenter", "startAudioCall: mPeerMember={}", peerMember);

                    if (peerMember == null || requestEnd) {
                        showMembers(video);
                    } else if (Features.isCallSupported()) {
                        view.showProgress();

                        // Audio is always on and recording off; video follows the argument.
                        CallConfig.CallParams params = new CallConfig.CallParams();
                        params.video = video;
                        params.audio = true;
                        params.callAllowed = enabled;
                        params.binder = binder;
                        params.recording = false;
                        // On success the session is stored in CallSessionHolder before the view
                        // shows the peer and hides progress.
                        MeetManager.getInstance().startCall(null, new UserImpl(peerMember),
                                params, new ApiCallback<CallSession>() {
                                    @Override
                                    public void onCompleted(CallSession callSession) {
                                        CallSessionHolder.getInstance().setSession(callSession);
                                        if (view != null) {
                                            view.showMember(peerMember);
                                            view.hideProgress();
                                        }
                                    }

                                    @Override
                                    public void onError(int i, String s) {
                                        if (view != null) {
                                            view.showError();
                                            view.hideProgress();
                                        }
                                    }
                                });
                    } else {
                        if (view != null) {
                            view.showLoading();
                        }

                        // When calls are not supported, a meet is created with a name built from
                        // R.string._Meet and the current user id, and with no initial invitees.
                        String meetName = AppConfig.getString(R.string._Meet, ProfileInteractorImpl.getInstance().getCurrentUser().getUserId());
                        MeetManager.getInstance().createMeet(meetName, Collections.emptyList(), enabled, new MeetManager.MeetCreateListener() {
                            @Override
                            public void onMeetCreated(String sessionKey) {
                                // The peer is invited by email when it has one, or by user id
                                // otherwise. For example, an empty email gives emails [] and
                                // userIds [peer id]; the empty email list is still set.
                                InviteesVO invitees = new InviteesVO();
                                List<String> emails = new ArrayList<>();
                                if (!TextUtils.isEmpty(peerMember.getEmail())) {
                                    emails.add(peerMember.getEmail());
                                }
                                invitees.setEmails(emails);

                                if (emails.isEmpty()) {
                                    List<String> userIds = new ArrayList<>();
                                    userIds.add(peerMember.getUserId());
                                    invitees.setUserIds(userIds);
                                }

                                MeetManager.getInstance().inviteMembers(invitees, null, null);

                                if (view != null) {
                                    view.showMeetCreated(sessionKey);
                                    view.hideProgress();
                                }
                            }

                            @Override
                            public void onMeetCreateFailed(int code, String error) {
                                if (view != null) {
                                    view.showError();
                                    view.hideProgress();
                                }
                            }
                        });
                    }
                } else {
                    showMembers(video);
                }
            }
            Log.d("ChatContract.Presenter", "startAudioCall: end");
        }

        /**
         * Like loadMembers, but passes the filtered list to showMemberList along with the video
         * flag.
         */
        private void showMembers(final boolean video) {
            if (interactor != null) {
                interactor.loadMembers(new ApiBase.Callback<List<Member>>() {
                    @Override
                    public void onCompleted(List<Member> membersList) {
                        if (view != null) {
                            List<Member> filtered = MemberUtils.filterMembers(membersList);
                            view.showMemberList(filtered, video);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
            }
        }

        private void deleteLocalBoard() {
            // Does nothing when no meet board is recorded. The id is cleared as soon as the
            // request is sent, not when it completes, so a repeated onCallStarted does not delete
            // the board twice.
            if (!TextUtils.isEmpty(localBoardId)) {
                LocalBoardUtils.deleteLocalBoard(localBoardId, new ApiBase.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i("ChatContract.Presenter", "deleteLocalBoard: ");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.w("ChatContract.Presenter", "deleteLocalBoard: errorCode={}, message={}", i, s);
                    }
                });
                localBoardId = null;
            }
        }
    }
}
