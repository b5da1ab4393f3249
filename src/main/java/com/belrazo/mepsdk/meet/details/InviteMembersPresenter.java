/*
 * Presents a meet's participant list and sends invitations for contacts chosen elsewhere.
 * initialize must run first: it registers on the default EventBus and creates the invite and
 * members models. attachView then binds the view, hooks a listener that refetches all members on
 * membership changes, and initializes the members model with the binder. Contact lists arrive as
 * bus events and are split into email, phone and group invitees for inviteToMeet. cleanup releases
 * both models and unregisters from the bus.
 */
package com.belrazo.mepsdk.meet.details;

import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.InviteModel;
import com.belrazo.binder.model.api.InviteModelImpl;
import com.belrazo.binder.model.api.MembersModel;
import com.belrazo.binder.model.api.MembersModelImpl;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.event.BusEvent;
import org.greenrobot.eventbus.EventBus;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class InviteMembersPresenter implements MeetParticipantsPresenter {
    private static final String TAG = "InviteMembersPresenter";
    /**
     * Created in initialize and released and nulled in cleanup; loadMembers and addParticipants
     * check it for null before use.
     */
    private MembersModel membersModel;
    private InviteMembersView view;
    private UserBinder binder;
    private ProfileInteractor sessionManager;
    private InviteModel inviteModel;
    /**
     * Remembers which membersModel already has the listener, so re-attaching the view does not
     * register a second one.
     */
    private MembersModel listenedMembersModel;

    static String getTag() {
        return TAG;
    }

    @Override
    public void initialize(UserBinder binder) {
        // Registration here is paired with unregister in cleanup(); without cleanup() the bus
        // keeps a reference to this presenter.
        EventBus.getDefault().register(this);
        inviteModel = createInviteModel();
        sessionManager = ProfileInteractorImpl.getInstance();
        this.binder = binder;
        membersModel = new MembersModelImpl();
    }

    /**
     * Package-visible factory, so a subclass in this package can supply another InviteModel.
     */
    InviteModel createInviteModel() {
        return new InviteModelImpl();
    }

    @Override
    public void attachView(InviteMembersView view) {
        this.view = view;
        // Every membership callback refetches the whole member list instead of applying the delta
        // it receives. The listener is added once per membersModel, not on every attachView call.
        if (listenedMembersModel != membersModel) {
            listenedMembersModel = membersModel;
            membersModel.addListener(new MembersModel.Listener() {
                @Override
                public void onSessionChanged(boolean isAvailable) {
                    // Refetches the full list; the delta argument is not used.
                    loadMembers();
                }

                @Override
                public void onMembersAdded(List<Member> list) {
                    loadMembers();
                }

                @Override
                public void onMembersRemoved(List<Member> list) {
                    loadMembers();
                }

                @Override
                public void onMembersChanged(List<Member> list) {
                    loadMembers();
                }

                @Override
                public void onBinderDeleted() {
                    Log.d(getTag(), "onBinderDeleted");
                    // The view field is read at callback time, so a view detached earlier is not
                    // closed.
                    if (InviteMembersPresenter.this.view != null) {
                        InviteMembersPresenter.this.view.onClose();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }

                @Override
                public void onEvent(MembersModel.Event event) {

                }

                @Override
                public void onProgress(Member member, long l) {
                }

                @Override
                public void onFailure(int i, String s) {
                }

                @Override
                public void onStarted() {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onCleared() {
                }
            });
        }
        // Runs on every attachView, even when the listener was already registered.
        membersModel.init(binder, null);
    }

    @Override
    public void detachView() {
        // Only drops the view; models and bus registration stay until cleanup, and callbacks
        // arriving meanwhile find view null and skip drawing.
        view = null;
    }

    @Override
    public void cleanup() {
        if (inviteModel != null) {
            inviteModel.release();
            inviteModel = null;
        }

        if (sessionManager != null) {
            sessionManager = null;
        }

        // After cleanup(), addParticipants and loadMembers see a null membersModel and do nothing.
        if (membersModel != null) {
            membersModel.release();
            membersModel = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {
        // Only events of type 105 are handled; their data is cast without a check to a list of
        // ContactInfo.
        if (event.getType() == 105) {
            List<ContactInfo> contactInfos = (List<ContactInfo>) event.getData();
            inviteContacts(contactInfos);
        }
    }

    @Override
    public void addParticipants(List<Member> list) {
        // Each member is added by its own request, and outcomes are only logged.
        for (Member member : list) {
            if (membersModel != null) {
                membersModel.addMember(member, new ApiBase.Callback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        Log.d(getTag(), "addMember success");
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(getTag(), "addMember errorCode{} message{}", errorCode, errorMsg);
                    }
                });
            }
        }
    }

    public void inviteContacts(List<ContactInfo> contactInfos) {
        // Does nothing when the list is null or initialize has not yet set a binder.
        if (contactInfos != null && binder != null) {
            List<String> emails = new ArrayList<>();
            List<String> phones = new ArrayList<>();
            List<String> groups = new ArrayList<>();
            for (ContactInfo contactInfo : contactInfos) {
                if (contactInfo == null) {
                    continue;
                }

                // Teams and group members become group names. Any other contact contributes its
                // email if present, else its phone, and a contact with neither is dropped; a
                // contact with both is invited by email only.
                if (contactInfo.getEntity() instanceof Team) {
                    groups.add(((Team)contactInfo.getEntity()).getName());
                } else if (contactInfo.getEntity() instanceof Member && ((Member)contactInfo.getEntity()).isGroup()) {
                    groups.add(((Member)contactInfo.getEntity()).getContact().getGroupName());
                } else {
                    String email = contactInfo.getEmail();
                    String phone = contactInfo.getPhone();
                    if (!TextUtils.isEmpty(email)) {
                        emails.add(email);
                    } else if (!TextUtils.isEmpty(phone)) {
                        phones.add(phone);
                    }
                }
            }

            InviteesVO invitees = new InviteesVO();
            invitees.setEmails(emails);
            invitees.setPhones(phones);
            invitees.setGroups(groups);
            // On success the view receives the original contactInfos list, including entries that
            // contributed no invitee.
            inviteModel.inviteToMeet(binder, null, invitees, new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(Void v) {
                    Log.d(getTag(), "inviteToMeet success");
                    if (view != null) {
                        view.onContactsChanged(contactInfos);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(getTag(), "inviteToMeet errorCode{} message{}", errorCode, errorMsg);
                }
            });
        }
    }

    private void loadMembers() {
        if (membersModel != null) {
            // Fetch errors are ignored, and a result arriving after detachView is dropped.
            membersModel.fetchMembers(new ApiBase.Callback<List<Member>>() {
                @Override
                public void onCompleted(List<Member> members) {
                    if (view != null) {
                        view.showParticipants(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

}
