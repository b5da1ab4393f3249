/*
 * Hosts a contact picker and passes the chosen contacts either back to the caller or on to a meet
 * invite. createIntent builds the launch intent, turning Contact-backed entries into invited
 * members packed under extra_invited_members. onCreate reuses a contact fragment already in the
 * container, or adds a new one that gets a copy of all intent extras, and registers itself as that
 * fragment's selection listener. When a selection arrives, the invite_type extra picks the path,
 * and the activity finishes either way.
 */
package com.belrazo.mepsdk.invitation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.events.InviteEvent;
import com.belrazo.binder.ui.meet.MeetController;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.InvitedMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation.ContactFragment;
import com.belrazo.mepsdk.conversation.ConversationView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteActivity extends BaseActivity implements View.OnClickListener,
        ConversationView.Listener , InviteView {
    private InvitePresenter presenter;
    private ConversationView listFragment;
    private ContactFragment contactFragment = null;

    /**
     * Same as passing a null list, so no members extra is added.
     */
    public static Intent createIntent(Context context) {
        return createIntent(context, null);
    }

    public static Intent createIntent(Context context, List<ContactInfo> list) {
        Intent intent = new Intent(context, InviteActivity.class);
        // An Application context is not an activity and has no task of its own, so Android
        // requires a new task to start the activity from it.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle data = new Bundle();
        // A null or empty list leaves the extras bundle empty. Entries whose contact is not a
        // Contact are dropped, so the members list can end up empty even for a non-empty input.
        if (!(list == null || list.isEmpty())) {
            List<InvitedMember> members = new ArrayList<>();
            for(ContactInfo contactInfo : list) {
                if (contactInfo.getContact() instanceof Contact) {
                    Contact contact = (Contact) contactInfo.getContact();
                    InvitedMember invitedMember = new InvitedMember();
                    invitedMember.setId(contact.getUserId());
                    invitedMember.setEmail(contact.getEmail());
                    invitedMember.setName(contact.getName());
                    members.add(invitedMember);
                }
            }
            // The whole list is wrapped with Parceler so it fits into the bundle as a single
            // Parcelable.
            data.putParcelable("extra_invited_members", Parcels.wrap(members));
        }

        intent.putExtras(data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_invite);

        Intent intent = getIntent();

        // After a configuration change the fragment manager has already restored the fragment.
        // Adding one only when none is found keeps duplicates from stacking in the container.
        contactFragment = (ContactFragment) FragmentUtil.findFragment(getSupportFragmentManager(),
                R.id.contact_container);
        if (contactFragment == null) {
            contactFragment = new ContactFragment();
            Bundle fragmentBundle = new Bundle();
            if (intent != null && intent.getExtras() != null) {
                fragmentBundle.putAll(intent.getExtras());
            }
            FragmentUtil.addFragment(getSupportFragmentManager(),
                    contactFragment,
                    fragmentBundle, ContactFragment.TAG, R.id.contact_container);
        }
        // The listener is set on every creation, restored fragments included, so selections reach
        // the current activity instance.
        listFragment = contactFragment;
        listFragment.setListener(this);
        presenter = new InvitePresenterImpl();
        presenter.start(null);
        presenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns 0 when there are no extras or the invite_type key is absent.
     */
    private int getInviteType() {
        if (getIntent().getExtras() == null) {
            return 0;
        }
        return getIntent().getExtras().getInt("invite_type", 0);
    }

    @Override
    public void onInvitesSelected(List<ContactInfo> selectedlist) {
        // Type 0 hands the selection back under the contacts key with RESULT_OK; any other type
        // produces no result data.
        if (getInviteType() == 0) {
            Intent data = new Intent();
            data.putParcelableArrayListExtra("contacts",
                    (ArrayList<? extends Parcelable>) selectedlist);
            setResult(RESULT_OK, data);
        } else {
            handleResult(getInviteType(), selectedlist);
        }
        finish();
    }

    /**
     * Only request code 5 triggers an action; any other code does nothing, and the caller still
     * finishes the activity.
     */
    public void handleResult(int reqCode, List<ContactInfo> contacts) {
        if (reqCode == 5) {
            startMeetInvite(contacts);
        }
    }


    private void startMeetInvite(List<ContactInfo> contacts) {
        MeetController.dispatch(new InviteEvent(contacts, 137));
    }
}
