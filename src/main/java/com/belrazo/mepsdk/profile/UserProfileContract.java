/*
 * Backs a contact's profile screen: the presenter holds the profiled contact, the signed-in user
 * and, when one is found, the chat binder and relation that link them, and pushes them to an
 * attached UserProfileView. initialize must run first, because it creates the binder interactor
 * and resolves the relation; attachView then renders the user and loads binders, and detachView
 * and cleanup undo the listener registrations. Chat, call and meet actions check the state
 * manager's switches and the stored relation, start asynchronous work, and report back only while
 * a view is attached. Profile and relation listeners let outside changes re-render the screen or
 * report a removed relation.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.UserBinderInteractor;
import com.belrazo.binder.model.api.UserBinderInteractorImpl;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.call.CallHelper;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.meet.MeetSessionManager;
import com.belrazo.core.BinderStateManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.UserRelationManager;
import com.belrazo.mepsdk.MepClient;
import com.belrazo.mepsdk.domain.PrivateChatCreator;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Contract between the user profile screen and its presenter.
 */
public interface UserProfileContract {

    /**
     * Presenter for the user profile screen.
     */
    abstract class UserProfilePresenter implements Presenter<UserProfileView, Contact> {
        private final static String TAG = "UserProfile";

        /**
         * The contact whose profile is shown, set in initialize; attachView, detachView and
         * cleanup dereference it without a null check, so initialize must run before them.
         */
        private Contact userObject;
        private BinderEvents contactInteractor;
        /**
         * Binder used by canChat and handed to a meet as its userBinder. updateRelation leaves it
         * unchanged when the internal flags differ and no relation is found, or when both users
         * are external.
         */
        private UserBinder relation;
        /**
         * Found only when exactly one of the two users is internal; relationListener is registered
         * on it, cleanup removes that registration, and isRelationActive reads its status.
         */
        private ContactMember userRelation;
        private UserRelationManager relationManager;
        private UserBinderInteractor interactor;
        private UserProfileView view;
        /**
         * Read from the session once in initialize, after updateRelation; every onUserUpdated
         * call, including those from sessionListener, passes this same reference.
         */
        private OrgMember currentUser;

        private ProfileInteractor session;
        /**
         * Registered in start and attach only when the profiled contact is the signed-in user. Profile,
         * session and binder changes each re-render the view with the stored contact and current
         * user. The other callbacks are left empty, so those changes leave the screen as it is.
         */
        private final ProfileInteractor.ProfileListener sessionListener = new ProfileInteractor.ProfileListener() {
            @Override
            public void onUserLocalUpdated() {
                if (view != null) {
                    view.onUserUpdated(userObject, currentUser);
                }
            }

            @Override
            public void onOrgChanged() {
                if (view != null) {
                    view.onUserUpdated(userObject, currentUser);
                }
            }

            @Override
            public void onUpgradeCompleted() {
                if (view != null) {
                    view.onUserUpdated(userObject, currentUser);
                }
            }

            @Override
            public void onMeetRoomChanged(BinderDetail binderDetail) {

            }

            @Override
            public void onUpgrading() {

            }

            @Override
            public void onOrgUpToDate() {

            }

            @Override
            public void onEmailVerified() {

            }
        };

        /**
         * Only a removal reaches the view, through onRelationDeleted; a changed relation is
         * ignored. updateRelation registers it on userRelation and cleanup removes it.
         */
        private final UserRelationManager.RelationListener relationListener = new UserRelationManager.RelationListener() {
            @Override
            public void onRelationRemoved(ContactMember userRelation) {
                Log.i(TAG, "onRelationDeleted(), userRelation: {}", userRelation == null ? "" : userRelation.toString());
                if (view != null)
                    view.onRelationDeleted();

            }

            @Override
            public void onRelationChanged(ContactMember userRelation) {

            }
        };

        @Override
        public void initialize(Contact user) {
            this.userObject = user;
            // The interactor lives from here until cleanup nulls it; loadRelations throws
            // IllegalStateException if it runs outside that window.
            interactor = new UserBinderInteractorImpl();
            interactor.init(BoardRequestClient.getInstance(), userObject);

            contactInteractor = new BinderRepositoryImpl();
            session = ProfileInteractorImpl.getInstance();
            relationManager = BelrazoCore.getInstance().getUserRelationManager();
            // Profile updates matter only when the signed-in user views their own profile, so
            // other contacts never get this listener.
            if (userObject.isMyself()) {
                session.addProfileListener(sessionListener);
            }

            // Update relation
            updateRelation();

            currentUser = session.getCurrentUser();
        }

        /**
         * Resolves the chat binder by comparing the internal flags of the signed-in user and the
         * profiled contact. Example: an internal user viewing an external contact takes the first
         * branch, finds a relation by user id and then its binder; two internal users take the
         * private conversation instead; two external users leave relation as it was.
         */
        private void updateRelation() {
            // check whether exist the relation to send chat
            Contact user = session.getCurrentUser();
            if (user.isInternalUser() != userObject.isInternalUser()) {
                userRelation = relationManager.findRelationByUserId(userObject.getUserId());
                if (userRelation != null) {
                    relation = relationManager.findBinderForRelation(userRelation);
                    relationManager.addListener(userRelation, relationListener);
                }
            } else {
                if (user.isInternalUser()) {
                    relation = BelrazoCore.getInstance().getConversationManager().getPrivateConversation(userObject.getUserId());
                }
            }
        }

        /**
         * Fetches binders asynchronously through the interactor; a failure still calls
         * showRelations, with null, so the view must accept null as well as a list.
         */
        public void loadRelations() {
            if (interactor == null) {
                throw new IllegalStateException("mInteractor must not be null");
            }
            interactor.loadBinders(new ApiBase.Callback<List<UserBinder>>() {
                @Override
                public void onCompleted(List<UserBinder> data) {
                    Log.i(TAG, "onCompleted()");
                    if (view != null) {
                        view.showRelations(data);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.showRelations(null);
                    }
                }
            });
        }

        /**
         * Shows progress, then lets PrivateChatCreator produce a board id for a chat with the
         * profiled contact. On success the chat opens even with no view attached; an error only
         * hides progress and shows no message.
         */
        public void openPrivateChat() {
            if (view != null) {
                view.showProgress();
            }

            PrivateChatCreator creator = new PrivateChatCreator(new ApiCallback<String>() {
                @Override
                public void onCompleted(String boardId) {
                    onChatCreated(boardId);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                private void onChatCreated(String boardId) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    // Open the new chat.
                    MepClient.openChat(boardId, 0, null);
                }
            });
            creator.start(userObject);
        }

        public void startMeet() {
            if (userObject == null) {
                Log.w(TAG, "startMeet: mUserObject is null!");
                return;
            }

            if (view != null) {
                view.showMeetProgress();
            }

            // Refreshing here means a relation found since initialize is the one copied into the
            // call options.
            updateRelation();

            // join or start a call
            BinderStateManager bsMgr = BelrazoCore.getInstance().getBinderStateManager();
            // Options carry the auto-record switch, the resolved binder, which may be null, and
            // whether this user may start a meet.
            CallHelper.Options start = new CallHelper.Options();
            start.autoRecord = bsMgr.isAutoRecordMeet();
            start.userBinder = relation;
            start.canStartMeet = canStartMeet();
            // The call session is stored in CallSessionHolder even when no view is attached.
            MeetSessionManager.getInstance().startCall(null, new UserImpl(userObject), start, new ApiCallback<CallSession>() {
                @Override
                public void onCompleted(CallSession session) {
                    CallSessionHolder.getInstance().setSession(session);

                    if (view != null) {
                        view.onMeetStarted(userObject);
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // On failure nothing is stored in CallSessionHolder; the view only shows the
                    // meet error and hides progress.
                    if (view != null) {
                        view.showMeetError();
                        view.hideProgress();
                    }
                }
            });
        }

        /**
         * Releases the interactor and both listener registrations. Afterwards loadRelations
         * throws, so attachView must not run again without a new initialize.
         */
        @Override
        public void cleanup() {
            if (interactor != null) {
                interactor.cleanup();
                interactor = null;
            }

            if (userObject.isMyself()) {
                session.removeProfileListener(sessionListener);
            }
            if (userRelation != null) {
                relationManager.removeListener(userRelation, relationListener);
            }
        }

        /**
         * Stores the view and renders the stored contact at once, then starts the asynchronous
         * binder load whose result arrives through showRelations. The remove-then-add pair lets
         * this run after initialize, which has already registered the listener.
         */
        @Override
        public void attachView(UserProfileView v) {
            this.view = v;
            if (userObject.isMyself()) {
                session.removeProfileListener(sessionListener);
                session.addProfileListener(sessionListener);
            }
            view.onUserUpdated(userObject, currentUser);
            loadRelations();
        }

        /**
         * With the view cleared, pending callbacks skip their UI work, though a completed
         * openPrivateChat still opens the chat and a started meet still stores its session.
         */
        @Override
        public void detachView() {
            if (userObject.isMyself()) {
                session.removeProfileListener(sessionListener);
            }
            this.view = null;
        }

        /**
         * Example: with a stored relation chat is allowed even when collaboration is off; with
         * none, a contact on a social channel is refused whatever the switches say.
         */
        public boolean canChat() {
            // A user relation exists, or the state manager allows it and
            // the user is not a contact of social channel.
            if (relation != null) {
                return true;
            }

            BinderStateManager bsMgr = BelrazoCore.getInstance().getBinderStateManager();
            return bsMgr.isCollaborationEnabled() && !userObject.hasSocial();

        }

        public boolean canCall() {
            // Meet is enabled and the user is not a contact of social channel.
            BinderStateManager bsMgr = BelrazoCore.getInstance().getBinderStateManager();
            return bsMgr.isMeetEnabled() && !userObject.hasSocial();
        }

        /**
         * True only when a relation was found and its status equals 100; no relation gives false.
         */
        public boolean isRelationActive() {
            return userRelation != null && userRelation.getStatus() == 100;
        }

        /**
         * Reads the current user from ProfileInteractorImpl at call time rather than from the
         * stored currentUser field.
         */
        private boolean canStartMeet() {
            // The user and current user are both internal users.
            BinderStateManager bsMgr = BelrazoCore.getInstance().getBinderStateManager();
            if (ProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser() &&
                    userObject.isInternalUser() &&
                    bsMgr.isCollaborationEnabled()) {
                return true;
            }

            return false;
        }


    }

    /**
     * Implemented by the screen: showRelations gets a list or null, onUserUpdated runs on attach
     * and on profile changes, onRelationDeleted when the relation goes away, and the meet methods
     * bracket startMeet.
     */
    interface UserProfileView extends BaseView {
        void showRelations(List<UserBinder> binders);

        void onUserUpdated(Contact userObject, Contact currentUser);

        void onRelationDeleted();

        void showMeetProgress();

        void onMeetStarted(Contact userObject);

        void showMeetError();
    }
}
