package com.belrazo.mepsdk.chatlist;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.call.session.CallSessionHolder;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.KeyboardUtil;
import com.belrazo.core.ContactManager;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.MeetSdkConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

class ChatListPresenterImpl implements TimelineContract.Presenter {

    private static final String logTag = "ChatListPresenterImpl";

    private final BinderEvents.BinderEventListener binderListener = new BinderEvents.BinderEventListener() {

        @Override
        public void onUserBindersCreated(List<UserBinder> binders) {
            addBinders(binders);
            refreshList();
        }

        @Override
        public void onUserBindersUpdated(List<UserBinder> binders) {
            removeBinders(binders);
            addBinders(binders);
            refreshList();
        }

        @Override
        public void onUserBindersDeleted(List<UserBinder> binders) {
            removeBinders(binders);
            refreshList();
        }

        private void addBinders(List<UserBinder> binders) {
            for (final UserBinder binder : binders) {
                if ( MeetSdkConfig.isHideInactiveBinders() && binder.isInactive() ) {
                    continue;
                }
                final ChatListItem item = ChatListItem.createItem(binder);
                items.add(item);
            }
        }

        private void removeBinders(List<UserBinder> binders) {
            for (final UserBinder binder : binders) {
                final Iterator<ChatListItem> iterator = items.iterator();
                while (iterator.hasNext()) {
                    final ChatListItem item = iterator.next();
                    if (item.matchesBinder(binder)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

    };

    private final SubscriptionListener<ContactMember> entityListener = new SubscriptionListener<ContactMember>() {
        @Override
        public void onCreated(Collection<ContactMember> added) {
            updatePendingCount();
        }

        @Override
        public void onUpdated(Collection<ContactMember> updated) {
            updatePendingCount();
        }

        @Override
        public void onDeleted(Collection<ContactMember> removed) {
            updatePendingCount();
        }
    };

    /**
     * The items live in a TreeSet, which keeps only one of two items that compare equal, so items
     * of the same time are told apart by their board id.
     */
    private final Comparator<ChatListItem> comparator = new Comparator<ChatListItem>() {

        @Override
        public int compare(ChatListItem i1, ChatListItem i2) {
            return compareItems(i1, i2);
        }

        int compareItems(final ChatListItem i1, final ChatListItem i2) {
            if (i1.equals(i2)) {
                return 0;
            }

            final boolean isMeet1 = i1.isMeet();
            final boolean isMeet2 = i2.isMeet();

            if (isMeet1) {
                if (isMeet2) {
                    return compareMeets((MeetWrapper) i1, (MeetWrapper) i2);
                } else {
                    return -1;
                }
            } else {
                if (isMeet2) {
                    return 1;
                } else {
                    return compareChats((ChatWrapper) i1, (ChatWrapper) i2);
                }
            }
        }

        private int compareMeets(final MeetWrapper c1, final MeetWrapper c2) {
            if (c1.isStarted()) {
                if (c2.isStarted()) {
                    // started meets are sorted chronologically, latest goes first.
                    final long t1 = c1.getStartTime();
                    final long t2 = c2.getStartTime();
                    if (t1 > t2) {
                        return -1;
                    } else if (t1 == t2) {
                        return c1.getBinder().getBoardId().compareTo(c2.getBinder().getBoardId());
                    } else {
                        return 1;
                    }
                } else {
                    // started meets are displayed first.
                    return -1;
                }
            } else {
                if (c2.isStarted()) {
                    // started meets are displayed first.
                    return 1;
                } else {
                    // meets not started are sorted chronologically, latest goes first.
                    final long t1 = c1.getCreatedAt();
                    final long t2 = c2.getCreatedAt();
                    if (t1 > t2) {
                        return -1;
                    } else if (t1 == t2) {
                        return c1.getBinder().getBoardId().compareTo(c2.getBinder().getBoardId());
                    } else {
                        return 1;
                    }
                }
            }
        }

        private int compareChats(final ChatWrapper a1, final ChatWrapper a2) {
            // normal chats are sorted chronologically, latest goes first.
            final long t1 = a1.getTimestamp();
            final long t2 = a2.getTimestamp();
            if (t1 > t2) {
                return -1;
            } else if (t1 == t2) {
                return a1.getBinder().getBoardId().compareTo(a2.getBinder().getBoardId());
            } else {
                return 1;
            }
        }

    };

    private final TreeSet<ChatListItem> items = new TreeSet<>(comparator);

    private TimelineContract.View view = null;
    private TimelineFilter filter = null;
    private final BinderEvents chatService;
    private final ContactManager contactManager;

    ChatListPresenterImpl() {
        chatService = new BinderRepositoryImpl();
        chatService.addListener(binderListener);
        contactManager = BelrazoCore.getInstance().getContactManager();
        contactManager.addListener(entityListener);
    }

    @Override
    public void initialize(Void result) {

    }

    @Override
    public void attachView(TimelineContract.View view) {
        this.view = view;
        if (this.view != null) {
            this.view.showProgress();
        }
        updatePendingCount();
        Log.d(logTag, "retrieve UserBinder list...");
        chatService.fetchBinders(false, new ApiBase.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                Log.d(logTag, "retrieve UserBinder list successfully, size = {}", binders.size());
                items.clear();
                for (UserBinder binder : binders) {
                    if ( MeetSdkConfig.isHideInactiveBinders() && binder.isInactive() )
                        continue;
                    final ChatListItem item = ChatListItem.createItem(binder);
                    items.add(item);
                }
                refreshList();
                if (ChatListPresenterImpl.this.view != null) {
                    ChatListPresenterImpl.this.view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(logTag, "retrieve UserBinder list failed: code = {}, msg = {}", errorCode, errorMsg);
                if (ChatListPresenterImpl.this.view != null) {
                    ChatListPresenterImpl.this.view.hideProgress();
                }
            }
        });
    }

    @Override
    public void cleanup() {
        this.view = null;
        contactManager.removeListener(entityListener);
        chatService.release();
        items.clear();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void selectFilter(TimelineFilter filter) {
        if (this.filter != filter) {
            this.filter = filter;
            refreshList();
        }
    }

    @Override
    public void acceptMeet(final MeetWrapper meet) {
        showLoading();
        final UserBinder binder = meet.getBinder();
        chatService.acceptMeet(binder, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideLoading();
                Log.i(logTag, "Accept meet[id={}] successfully!", binder.getBoardId());
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                hideLoading();
                Log.i(logTag, "Accept meet[id={}] failed!", binder.getBoardId());
            }

        });
    }

    @Override
    public void declineMeet(final MeetWrapper meet) {
        showLoading();
        final UserBinder binder = meet.getBinder();
        chatService.declineChat(binder, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideLoading();
                Log.i(logTag, "Decline chat[id={}] successfully!", binder.getBoardId());
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                hideLoading();
                Log.i(logTag, "Decline chat[id={}] failed!", binder.getBoardId());
            }

        });
    }

    @Override
    public void markAsRead(final ChatWrapper chat) {
        showLoading();
        final UserBinder binder = chat.getBinder();
        chatService.markAsRead(binder, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideLoading();
                Log.i(logTag, "Mark chat[id={}] as read successfully!", binder.getBoardId());
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                hideLoading();
                Log.i(logTag, "Mark chat[id={}] as read failed!", binder.getBoardId());
            }

        });
    }

    @Override
    public void starChat(final ChatWrapper chat) {
        showLoading();
        final UserBinder binder = chat.getBinder();
        chatService.setStarred(binder, true, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideLoading();
                Log.i(logTag, "Star chat[id={}] successfully!", binder.getBoardId());
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                hideLoading();
                Log.i(logTag, "Star chat[id={}] failed!", binder.getBoardId());
            }

        });
    }

    @Override
    public void unstarChat(final ChatWrapper chat) {
        showLoading();
        final UserBinder binder = chat.getBinder();
        chatService.setStarred(binder, false, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideLoading();
                Log.i(logTag, "Unstar chat[id={}] successfully!", binder.getBoardId());
            }

            @Override
            public void onError(final int errorCode, final String errorMsg) {
                hideLoading();
                Log.i(logTag, "Unstar chat[id={}] failed!", binder.getBoardId());
            }

        });
    }

    @Override
    public boolean hasBinderFilters() {
        return ProfileInteractorImpl.getInstance().getCurrentUser().canStartMeet();
    }

    @Override
    public void joinCall(final UserBinder binder) {
        if (KeyboardUtil.isInPhoneCall(AppConfig.getContext())) {
            Log.w(logTag, "joinMeet: in system phone call, cannot start/join call");
            if ( view != null )
                view.showAlert(AppConfig.getString(R.string.Unable_to_access_microphone));
            return;
        }
        showLoading();
        final MeetImpl meet = new MeetImpl(binder);
        MeetManager.getInstance().joinAudioCall(meet, new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                Log.i(logTag, "joinAudioCall: completed");
                CallSessionHolder.getInstance().setSession(session);
                hideLoading();
                Bundle bundle = new Bundle();
                bundle.putParcelable("call_peer_user", new UserImpl(binder.getCurrentMember()));
                if (view != null)
                    view.openMeet(meet, bundle);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(logTag, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                hideLoading();
            }
        });
    }

    @Override
    public void joinMeet(final UserBinder binder) {
        if (MeetManager.isMeetStarted()) {
            Log.w(logTag, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d(logTag, "joinMeet meetId" + binder.getMeetSessionKey());
        if (TextUtils.isEmpty(binder.getMeetSessionKey())) {
            return;
        }

        if (null != view) {
            view.showProgress();
        }

        MeetManager.getInstance().joinMeet(binder.getMeetSessionKey(), new MeetManager.MeetCallback() {
            @Override
            public void onMeetStarted(String boardId) {
                if (null != view) {
                    view.openBinder(boardId);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (null != view) {
                    view.hideProgress();
                }

            }

            @Override
            public void onStatusChanged(MeetManager.MeetStatus newStatus) {

            }
        }, null);
    }

    private void refreshList() {
        if (this.view == null)
            return;

        updateUnreadCount();

        List<ChatListItem> selectedItems;
        if (this.filter != null) {
            selectedItems = new ArrayList<>();
            for (final ChatListItem item : items) {
                // started meets are always shown, whatever the filter
                if (item.getBinder().isMeet() && item.getBinder().isMeetStarted()) {
                    selectedItems.add(item);
                    continue;
                }

                if (this.filter.matches(item)) {
                    selectedItems.add(item);
                }
            }

        } else {
            selectedItems = new ArrayList<>(items.size());
            selectedItems.addAll(items);
        }
        this.view.showItems(selectedItems);
    }

    private void updateUnreadCount() {
        if (this.view == null)
            return;

        int total = 0;
        for (final ChatListItem item : items) {
            if (item.isMeet() ) {
                continue;
            }

            final ChatWrapper chat = (ChatWrapper) item;
            total += chat.getUnreadCount();
        }
        this.view.showUnreadCount(total);
    }

    private void showLoading() {
        if (view != null)
            view.showProgress();
    }

    private void hideLoading() {
        if (view != null)
            view.hideProgress();
    }

    private void updatePendingCount() {
        if (view != null) {
            int count = 0;
            final Collection<ContactMember> members = contactManager.getRelations();
            for (final ContactMember member : members) {
                if (member.getStatus() == 0
                        && !member.isDeleted()) {
                    count++;
                }
            }

            if (count > 0) {
                view.showInvitationCount(count);
            } else {
                view.hideInvitationBanner();
            }
        }
    }
}
