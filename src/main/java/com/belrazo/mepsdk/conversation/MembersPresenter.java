/*
 * Keeps a sorted member list for one binder, pushes it to an attached view and removes members.
 * initialize hands the binder to a MemberInteractor, whose listener reacts to load, reset and
 * change events by querying or fetching members. Each result is rebuilt into the shared members
 * list, sometimes preceded by owner members, then sorted and sent to the view only after a
 * presence fetch succeeds. The loaded flag, set by the first load or reset, decides whether counts
 * and role checks use loaded data or the binder's own fields. initialize must run before the other
 * calls, since most of them read the binder or the collection it creates.
 */
package com.belrazo.mepsdk.conversation;

import android.support.annotation.Nullable;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.MemberInteractor;
import com.belrazo.binder.model.api.MemberInteractorImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.core.BinderStateManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * This presenter provides operations for group member: display all members and remove a member
 */
class MembersPresenter implements AddMemberContract.AddMemberPresenter {

    private static final String TAG = MembersPresenter.class.getSimpleName();

    private boolean loaded = false;
    private UserBinder binder;
    private BinderDetail memberCollection;
    private AddMemberContract.AddMemberView view;
    /**
     * A completed load or a reset marks the data as loaded. The initial load rebuilds through
     * queryMembers, while reset, add, remove, update and change events go through fetchMembers,
     * and both paths end in updateMembers.
     */
    private final MemberInteractor.Listener membersListener = new MemberInteractor.Listener() {
        @Override
        public void onMembersLoaded(boolean updated) {
            loaded = true;
            loadMembers();
        }

        @Override
        public void onAddError(int errCode, String errMessage) {

        }

        @Override
        public void onLoadError(int errCode, String errMessage) {

        }

        @Override
        public void onEvent(MemberInteractor.Event event) {

        }

        @Override
        public void onMembersReset() {
            loaded = true;
            refreshMembers();
        }

        @Override
        public void onMembersAdded(List<Member> members) {
            refreshMembers();
        }

        @Override
        public void onMembersRemoved(List<Member> members) {
            refreshMembers();
        }

        @Override
        public void onMembersUpdated(List<Member> members) {
            refreshMembers();
        }

        @Override
        public void onMembersChanged() {
            refreshMembers();
        }

        @Override
        public void onPresenceChanged(Member member, long presence) {

        }

        @Override
        public void onSyncStarted() {

        }

        @Override
        public void onSyncCompleted() {

        }
    };

    private final PresenceManager presenceManager;

    /**
     * Shared list, cleared and refilled in place by updateMembers; the same object is handed to
     * the view, so it must not be replaced.
     */
    private List<Member> members = new ArrayList<>();

    /**
     * Orders owners first, then the current user, then pending or invited members, then by display
     * name. Example: owner Zed, self Amy, invited Bob and member Al sort as Zed, Amy, Bob, Al.
     */
    private final Comparator<Member> memberComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareMembers((Member) o1, (Member) o2);
        }

        public int compareMembers(Member lkey, Member rkey) {
            boolean lkOwner = lkey.isOwner();
            boolean rkOwner = rkey.isOwner();
            if (lkOwner && !rkOwner) {
                return -1;
            } else if (!lkOwner && rkOwner) {
                return 1;
            }

            boolean lkMe = lkey.isMyself();
            boolean rkMe = rkey.isMyself();
            if (lkMe && !rkMe) {
                return -1;
            } else if (!lkMe && rkMe) {
                return 1;
            }

            boolean lkPending = lkey.isPending() || lkey.isInvited();
            boolean rkPending = rkey.isPending() || rkey.isInvited();
            if (lkPending && !rkPending) {
                return -1;
            } else if (!lkPending && rkPending) {
                return 1;
            }

            // When all three flags tie, the name decides, ignoring case, so plain members Bo and
            // al sort as al, Bo.
            return lkey.getDisplayName().compareToIgnoreCase(rkey.getDisplayName());
        }
    };

    private final MemberInteractor memberModel;

    public MembersPresenter() {
        memberModel = new MemberInteractorImpl();
        // The listener is set before initialize calls init, so events raised by init are received.
        memberModel.setListener(membersListener);
        // Presence is fetched through this shared core manager each time the list is re-sorted.
        presenceManager = BelrazoCore.getInstance().getPresenceManager();
    }

    @Override
    public void initialize(UserBinder binder) {
        this.binder = binder;
        // A fresh BinderDetail holding only the board id; updateMembers and hasNoRole read owner
        // data from it.
        memberCollection = new BinderDetail();
        memberCollection.setBoardId(this.binder.getBoardId());
        // Reset so counts and role checks fall back to the binder's fields until the interactor
        // reports a load or reset.
        loaded = false;
        memberModel.init(this.binder, null);
    }

    @Override
    public void cleanup() {
        // Releases the interactor bound in initialize.
        memberModel.release();
    }

    @Override
    public void attachView(AddMemberContract.AddMemberView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        // Callbacks that finish after this check view for null before using it.
        this.view = null;
    }


    @Override
    public int getMemberCount() {
        // Example: a binder reporting 12 members shows 12 until the first load; after that the
        // list size counts, including any owners prepended in updateMembers.
        return loaded ? members.size() : binder.getTotalMembers();
    }


    private void sortAndQueryPresence() {
        // Sorting happens in place before the fetch, so the view gets the same sorted list object;
        // if the presence fetch fails, the view is not updated and only a debug line is logged.
        Collections.sort(members, memberComparator);
        presenceManager.fetchPresence(members, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                onPresenceLoaded((Void) o);
            }

            public void onPresenceLoaded(Void result) {
                Log.d(TAG, "query presence status successfully.");
                if (view != null) {
                    view.showMembers(members);
                }
            }

            @Override
            public void onError(int errorCode, String reason) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, reason);
            }
        });
    }

    private void loadMembers() {
        if (memberModel == null) {
            return;
        }
        memberModel.queryMembers(new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                onMembersLoaded((List<Member>) o);
            }

            @Override
            public void onError(int errorCode, String reason) {
                Log.e(TAG, "queryMembers: errorCode={}, message={}", errorCode, reason);
            }

            public void onMembersLoaded(List<Member> result) {
                updateMembers(result);
            }
        });
    }

    private void refreshMembers() {
        if (memberModel == null) {
            return;
        }
        // A failed fetch is only logged and leaves the previous list in place.
        memberModel.fetchMembers(false, new ApiBase.Callback() {
            @Override
            public void onCompleted(Object o) {
                onMembersLoaded((List<Member>) o);
            }

            @Override
            public void onError(int errorCode, String reason) {
                Log.e(TAG, "fetchMembers: errorCode={}, message={}", errorCode, reason);
            }

            public void onMembersLoaded(List<Member> result) {
                updateMembers(result);
            }
        });
    }

    private void updateMembers(List<Member> result) {
        // Clearing first makes each result replace the previous one. For an external user, when
        // owner delegates are to be shown, owner members go in first without duplicates among
        // them; the result is then appended with no duplicate check.
        members.clear();
        if (memberCollection.isShowOwnerDelegate() && ProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            List<Member> owners = memberCollection.getOwnerMembers();
            if (owners != null) {
                for (Member owner : owners) {
                    if (!members.contains(owner)) {
                        members.add(owner);
                    }
                }
            }
        }
        members.addAll(result);
        sortAndQueryPresence();
    }

    /**
     * Removes the member from the binder. After success, the view is told
     * through showInviteSentTip only if the owner-capability map holds "has_board_owner_delegate" set
     * to true.
     */
    @Override
    public void removeMember(@Nullable final Member member) {
        if (member == null) {
            return;
        }
        if (memberModel != null) {
            // This callback never rebuilds the list itself; the list is only rebuilt when the
            // listener reports changes.
            memberModel.removeMember(member, new ApiBase.Callback() {
                @Override
                public void onCompleted(Object o) {
                    onMemberRemoved((Void) o);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "removeMember: errorCode={}, message={}", errorCode, message);
                }

                public void onMemberRemoved(Void result) {
                    Log.i(TAG, "removeMember: completed");
                    // The capability fetch runs only when isOwnerCapable accepts the collection;
                    // if it fails, the error is dropped and no tip appears.
                    if (memberModel != null && BinderNameFormatter.isOwnerCapable(memberCollection)) {
                        memberModel.fetchOwnerCapabilities(new ApiBase.Callback() {
                            @Override
                            public void onCompleted(Object o) {
                                onOwnerCapability((Map<String, Object>) o);
                            }

                            @Override
                            public void onError(int errCode, String message) {

                            }

                            public void onOwnerCapability(Map<String, Object> result) {
                                if (result.containsKey("has_board_owner_delegate")) {
                                    boolean value = (Boolean) result.get("has_board_owner_delegate");
                                    Log.i(TAG, "fetchOwnerCap: value={}", value);
                                    if (view != null && value) {
                                        view.showInviteSentTip();
                                    }
                                }
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    public boolean isOwnerDelegate() {
        // Reads the interactor's detail rather than memberCollection and returns the delegate flag
        // of the first member marked as the current user; false when there is no detail or no such
        // member.
        if (memberModel == null) {
            return false;
        }
        BinderDetail detail = memberModel.getBinderDetail();
        if (detail == null) {
            return false;
        }
        List<Member> members = detail.getMembers();
        for (Member member : members) {
            if (member.isMyself()) {
                return member.isOwnerDelegate();
            }
        }
        return false;
    }

    @Override
    public boolean canAddMembers() {
        BinderStateManager stateManager = BelrazoCore.getInstance().getBinderStateManager();
        // Checks run in order and the first failure wins: a conversation or missing role, then the
        // global manage-members permission, then a relation binder for a non-internal user.
        // Example: an external user with manage rights on a relation binder still gets false.
        if (binder.isConversation() || hasNoRole()) {
            return false;
        }
        if (!stateManager.canManageMembers()) {
            return false;
        }

        if (binder.isRelation() && !ProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            return false;
        }
        return true;
    }

    @Override
    public void refresh(boolean enabled) {
        // With false nothing happens, so hiding the fragment keeps the last list; with true the
        // current list is re-sorted and presence is fetched, which also shows it.
        if (enabled) {
            sortAndQueryPresence();
        }
    }

    private boolean hasNoRole() {
        // After a load, role is judged by the owner recorded in memberCollection, where a missing
        // owner or a level other than 0 means no role; before that, any binder status other than 0
        // counts as no role.
        if (loaded) {
            Member owner = memberCollection.getOwner();
            return owner == null || owner.getLevel() != 0;
        }
        return binder.getStatus() != 0;
    }
}
