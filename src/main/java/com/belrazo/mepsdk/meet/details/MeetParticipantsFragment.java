/*
 * Shows the participants of one meeting in a read-only contact list, with avatars, emails and
 * roles, and opens an invite picker to add more. onCreate unwraps the meeting from the
 * "UserBinderVO" argument, builds the list manager and gives the meeting to a presenter.
 * onViewCreated attaches the list container and then this view to the presenter, which pushes
 * attendees in through showParticipants. The action-bar title shows the participant count. It is
 * refreshed both when the action bar is configured and when attendees arrive, because updateTitle
 * does nothing until the action bar is known. Contacts picked in the invite picker come back
 * through onActivityResult and go out on the EventBus.
 */
package com.belrazo.mepsdk.meet.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.ActionBarConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.base.DialogCallback;
import com.belrazo.binder.ui.event.BusEvent;
import org.greenrobot.eventbus.EventBus;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.calendar.InviteeListManager;
import com.belrazo.mepsdk.invitation.InviteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

public class MeetParticipantsFragment extends BaseFragment<MeetParticipantsPresenter>
        implements View.OnClickListener, DialogCallback, InviteeListManager.Listener, InviteMembersView {

    public static final String TAG = "MeetParticipantsFragment";
    protected InviteeListManager contactList;
    protected LinearLayout participantsContainer;
    private UserBinder meet;
    private ActionBarView actionBar;

    /**
     * Last attendee count received. It stays 0 until showParticipants runs and feeds updateTitle.
     */
    private int participantCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is set up before any view exists; its container is attached in onViewCreated.
        // The arguments must contain "UserBinderVO".
        contactList = new InviteeListManager(getActivity(), 1, this);
        contactList.setShowAvatar(true);
        contactList.setEditable(false);
        contactList.setShowEmail(true);
        contactList.setShowRole(true);

        Bundle args = super.getArguments();
        UserBinderVO vo = Parcels.unwrap(args.getParcelable("UserBinderVO"));
        presenter = new InviteMembersPresenter();
        meet = vo.getUserBinder();
        presenter.initialize(meet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_participants, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        participantsContainer = (LinearLayout) view.findViewById(R.id.layout_members);
        contactList.setContainer(participantsContainer);
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The left text button closes the activity. The right one opens the invite picker with
        // request code 100, which onActivityResult matches.
        if (R.id.btn_left_text == viewId) {
            onClose();
        } else if (R.id.btn_right_text == viewId) {
            // The invite picker, with the participants shown picked.
            startActivityForResult(InviteActivity.createIntent(getActivity(), contactList.getInvitees()), 100);
        }
    }

    /** The contacts picked in the invite picker go to the presenter as "contacts picked to invite" (105). */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes go to the superclass. On success, data must be
        // non-null.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(new BusEvent(105, data.getParcelableArrayListExtra("contacts")));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean n) {
        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionbar) {
                // The action bar is kept so that updateTitle can set the title later, when
                // attendees arrive after configuration.
                actionBar = actionbar;
                actionbar.reset();
                actionbar.showBackButton();
                actionbar.setRightButtonText(R.string.Invite);
                updateTitle();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClose() {
        ViewUtils2.finishActivity(getActivity());
    }

    @Override
    public void onContactSelected(ContactInfo selectedContact) {
        if (null == selectedContact) {
            return;
        }

        final Object obj = selectedContact.getEntity();
        if (obj instanceof BaseEntity) {
            final Member member = new Member();
            final BaseEntity entity = ((BaseEntity) obj);
            member.setObjectId(entity.getObjectId());
            member.setId(entity.getId());
            if (null != presenter) {
                presenter.addParticipants(Arrays.asList(member));
            }
        }
    }

    @Override
    public void showParticipants(List<Member> attendees) {
        if (null == contactList || null == attendees || null == meet) {
            return;
        }

        List<ContactInfo> l = new ArrayList<ContactInfo>();
        if (null != attendees) {
            for (Member m : attendees) {
                ContactInfo contactInfo = new ContactInfo(m);
                l.add(contactInfo);
            }
        }

        if (participantsContainer != null) {
            // An empty list hides the container without clearing its old rows. The count still
            // drops to 0 and the title is updated.
            if (attendees.isEmpty()) {
                participantsContainer.setVisibility(View.GONE);
            } else {
                participantsContainer.setVisibility(View.VISIBLE);
                if (contactList != null) {
                    contactList.setContacts(l, false);
                }
            }
        }
        participantCount = attendees.size();
        updateTitle();
    }

    private void updateTitle() {
        if (actionBar != null) {
            // With 3 attendees, the title is the Participants string followed directly by "(3)",
            // with no space between them.
            actionBar.setTitle(getString(R.string.Participants) + "(" + participantCount + ")");
        }
    }

    @Override
    public void onContactsChanged(List<ContactInfo> l) {
        // A null or empty list is ignored, so this path can never empty the displayed list.
        if (null == l || l.isEmpty()) {
            return;
        }
        if (null != contactList) {
            contactList.updateContacts(l);
        }
    }

    @Override
    public void onItemClick(View view) {
    }
}
