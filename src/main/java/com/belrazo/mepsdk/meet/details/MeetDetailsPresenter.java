/*
 * Holds one meet and a BinderInteractor that watches its board. Load, update and member events all
 * redraw through show(), while a board deletion closes the view. Accept, decline and delete go
 * through send(), which posts a request and, on reply, shows the error, redraws after an accept,
 * or closes otherwise. The view can be detached at any time, so show() and every callback check it
 * for null first.
 */
package com.belrazo.mepsdk.meet.details;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderInteractor;
import com.belrazo.binder.model.api.BinderInteractorImpl;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.RecordResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.flow.FlowPresenter;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The meet details screen: the meet's host, participants and recordings, kept up to date while
 * shown, and accepting, declining and deleting the meet.
 */
public class MeetDetailsPresenter implements FlowPresenter<MeetDetailsView> {
    private MeetDetailsView view;
    private UserBinder meet;
    /**
     * One interactor per presenter; cleanup() releases it.
     */
    private final BinderInteractor interactor = new BinderInteractorImpl();

    @Override
    public void attachView(MeetDetailsView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        interactor.cleanup();
    }

    /** Shows the meet's host, participants and recordings, and again whenever its board changes. */
    public void loadMeet(UserBinder meet) {
        this.meet = meet;
        // The listener is registered before init, so it is already in place when the load reports
        // back.
        interactor.setListener(new BinderInteractor.Listener() {
            @Override
            public void onBinderLoaded(boolean success) {
                show();
            }

            @Override
            public void onBinderUpdated() {
                show();
            }

            @Override
            public void onMembersCreated(List<Member> members) {
                show();
            }

            @Override
            public void onMembersUpdated(List<Member> members) {
                show();
            }

            @Override
            public void onMembersDeleted(List<Member> members) {
                show();
            }

            @Override
            public void onBinderDeleted() {
                if (view != null) {
                    view.close();
                }
            }
        });
        interactor.init(meet, null);
    }

    private void show() {
        // Reached from asynchronous callbacks: before attach, after detach, or before loadMeet,
        // nothing is drawn.
        if (view == null || meet == null) {
            return;
        }
        view.updateHost(meet.getBoardInfo().getOwner());
        view.updateAttendees(meet.getMembers());
        // The view only learns whether any recording exists; the list itself is built again by
        // getRecordings.
        view.updateRecordings(!getRecordings().isEmpty());
        view.refreshFirstItem();
    }

    /** The meet's recordings, items of its board. */
    public List<RecordResource> getRecordings() {
        List<RecordResource> records = new ArrayList<>();
        if (meet != null) {
            // A null list counts as no recordings. Each id becomes a RecordResource with the board
            // id as its object id; for example, ids [a, b] give two resources.
            List<String> ids = BoardRequestClient.getSdk().getListProperty(meet.getBoardId(), "", "recordings");
            for (String id : ids == null ? new ArrayList<String>() : ids) {
                RecordResource r = new RecordResource();
                r.setObjectId(meet.getBoardId());
                r.setId(id);
                records.add(r);
            }
        }
        return records;
    }

    public void acceptMeet(UserBinder meet) {
        respond(meet, true);
    }

    /** Declines the invitation; the meet leaves the user's list and the screen closes. */
    public void declineMeet(UserBinder meet, InviteesVO host) {
        respond(meet, false);
    }

    public void deleteMeet() {
        send("DELETE_MEET", meet, false);
    }

    /** Readies the meet engine for joining: a meet carrying the call flag joins as a call. */
    public void prepareJoin() {
        MeetManager.getInstance().prepare(meet != null && meet.isCallFlagSet(), false);
    }

    /** Shares the link of the recording. */
    public void shareRecord(String recordingId) {
        // The first recording with the matching id and a URI is shared; if none matches,
        // onShareLinkFailed is called instead.
        for (RecordResource r : getRecordings()) {
            if (r.getId().equals(recordingId) && r.getUri() != null) {
                view.showShareLink(r.getUri());
                return;
            }
        }
        view.onShareLinkFailed();
    }

    private void respond(UserBinder meet, boolean accept) {
        send("RESPOND_MEET", meet, accept);
    }

    /**
     * The request carries the board id and the accept flag under a fresh random request id. Delete
     * sends accept as false, so a successful delete closes the screen the same way a decline does.
     */
    private void send(String command, UserBinder target, final boolean accept) {
        Request req = new Request(command);
        req.setRequestId(UUID.randomUUID().toString());
        req.put("board_id", target.getBoardId());
        req.put("accept", accept);
        BoardRequestClient.getSdk().send(req, (response, id) -> {
            // The reply can arrive after the view has been detached; it is then dropped.
            if (view == null) {
                return;
            }
            if (!response.isSuccess()) {
                view.showError(response.getErrorMessage());
            } else if (accept) {
                show();
            } else {
                view.close();
            }
        });
    }
}
