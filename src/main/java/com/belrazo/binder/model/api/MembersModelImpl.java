/*
 * Keeps a board's members through a private BinderInteractorImpl. init stores the binder, installs
 * a listener that forwards the interactor's binder and member events to every registered Listener,
 * then starts the interactor. fetchMembers reads members from the stored binder, additions go to
 * the server as an invite, and removals go through the interactor.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The members of a board, through the binder interactor's subscription to them; a member is added
 * to a meet by inviting the user.
 */
public class MembersModelImpl implements MembersModel {
    private final BinderInteractor interactor = new BinderInteractorImpl();
    private final List<Listener> listeners = new ArrayList<>();
    private UserBinder binder;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void init(UserBinder binder, Callback<Void> callback) {
        // The listener is installed before interactor.init so that events raised by loading are
        // already forwarded; calling init again replaces it.
        this.binder = binder;
        interactor.setListener(new BinderInteractor.Listener() {
            @Override
            public void onBinderLoaded(boolean success) {
                for (Listener l : new ArrayList<>(listeners)) {
                    // A loaded binder marks the session available, and a failed load marks it
                    // unavailable.
                    l.onSessionChanged(success);
                }
            }

            @Override
            public void onMembersCreated(List<Member> members) {
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onMembersAdded(members);
                }
            }

            @Override
            public void onMembersUpdated(List<Member> members) {
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onMembersChanged(members);
                }
            }

            @Override
            public void onMembersDeleted(List<Member> members) {
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onMembersRemoved(members);
                }
            }

            @Override
            public void onBinderDeleted() {
                for (Listener l : new ArrayList<>(listeners)) {
                    l.onBinderDeleted();
                }
            }
        });
        interactor.init(binder, callback);
    }

    @Override
    public void fetchMembers(Callback<List<Member>> callback) {
        // Answers at once from the stored binder: an empty list before init, otherwise the
        // binder's members as they stand now.
        callback.onCompleted(binder == null ? Collections.<Member>emptyList() : binder.getMembers());
    }

    @Override
    public void addMember(Member member, final Callback<Void> callback) {
        Request req = new Request("INVITE_TO_MEET");
        // Each request gets a fresh random id, and the single user id goes into a one-element list
        // as user_ids.
        req.setRequestId(UUID.randomUUID().toString());
        req.put("board_id", binder.getBoardId());
        req.put("user_ids", Collections.singletonList(member.getUserId()));
        BoardRequestClient.getSdk().send(req, ApiBase.reply(callback));
    }

    @Override
    public void removeMember(Member member, Callback<Void> callback) {
        interactor.removeMember(member, callback);
    }

    @Override
    public void release() {
        // The stored binder is kept; only the listeners are cleared and the interactor is cleaned
        // up.
        listeners.clear();
        interactor.cleanup();
    }
}
