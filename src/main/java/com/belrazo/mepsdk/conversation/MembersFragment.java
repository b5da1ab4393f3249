/*
 * Shows the members of one binder as a list, with a member count in the toolbar, a long-press
 * remove menu, tap-to-open profiles and an add button. newInstance wraps the binder into the
 * arguments. onCreate unwraps it and initializes a MembersPresenter before any view exists, and
 * onViewCreated wires the adapter and listeners before attaching itself as the presenter's view.
 * The presenter pushes sorted lists back through showMembers, and removal goes through a
 * confirmation dialog whose positive button calls the presenter. Visibility changes ask the
 * presenter to refresh, the view is detached in onDestroyView and the presenter is cleaned up in
 * onDestroy.
 */
package com.belrazo.mepsdk.conversation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;

import java.util.List;

import org.parceler.Parcels;

public class MembersFragment extends BaseFragment implements AddMemberContract.AddMemberView {

    /**
     * Binder unwrapped from the arguments in onCreate; it stays null if the fragment was created
     * without arguments.
     */
    private UserBinder binder;
    private MemberListAdapter membersAdapter;
    private AddMemberContract.AddMemberPresenter presenter;
    private OnAddClickListener onAddClickListener;
    /**
     * Last list received in showMembers and handed to the add listener; null until the first list
     * arrives.
     */
    private List<Member> members;
    private Toolbar toolbar;

    /**
     * Stores the binder under the key "UserBinderVO", the same key onCreate reads, so the binder
     * comes back from the arguments when the fragment is recreated.
     */
    public static MembersFragment newInstance(@NonNull UserBinder binder) {
        Bundle args = new Bundle();
        UserBinderVO vo = new UserBinderVO();
        vo.setUserBinder(binder);
        args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        MembersFragment fragment = new MembersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            binder = vo.getUserBinder();
        }
        // The presenter is created and initialized here, before onViewCreated, so canAddMembers
        // and attachView find it ready there; the adapter receives the current user's
        // internal-user flag.
        presenter = new MembersPresenter();
        presenter.initialize(binder);
        membersAdapter = new MemberListAdapter(ProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_conversation_setting_members, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar becomes the activity's support action bar with an empty title, which
        // showMembers later fills with the count; the options menu is enabled only when an action
        // bar exists, so the home arrow reaches onOptionsItemSelected.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            toolbar = view.findViewById(R.id.conversation_members_toolbar);
            toolbar.setTitle("");
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                setHasOptionsMenu(true);
            }
        }

        RecyclerView membersView = view.findViewById(R.id.conversation_members);
        membersView.setLayoutManager(new LinearLayoutManager(getContext()));
        membersView.setAdapter(membersAdapter);

        membersAdapter.setMemberActionListener(new MemberListAdapter.MemberActionListener() {
            @Override
            public void onMemberLongClick(View anchor, final Member member) {
                // The menu is offered only to a binder owner or to a user the presenter reports
                // through isOwnerDelegate. Every check after this one must also pass.
                if (!binder.isOwner() && !presenter.isOwnerDelegate()) {
                    return;
                }
                if (member.isDisabled() || member.isDeactivated()) { // users are deactivated
                    return;
                }

                if (member.isOwner() || member.isMyself()) { //do not show menu for owner and myself
                    return;
                }
                if ((binder.isRelation())) { // relation, need to check whether the member is contact
                    Contact contact = BelrazoCore.getInstance().getContactManager().getContactForBinder(binder);
                    // When the member is the contact linked to this relation binder, no menu is
                    // shown, so that user can never be removed from here.
                    if (contact != null && member.getUserId().equals(contact.getUserId())) {
                        return;
                    }
                }
                // An inactive binder or the global member-edit lock suppresses the menu even for
                // owners.
                if (binder.isInactive()) {
                    return;
                }
                if (!BelrazoCore.getInstance().getBinderStateManager().isMemberEditable()) {
                    return;
                }
                // Only the remove item acts, and it opens a confirmation dialog rather than
                // removing at once; returning false leaves the click unconsumed.
                PopupMenu popup = new PopupMenu(getActivity(), anchor);
                popup.getMenuInflater().inflate(R.menu.menu_remove, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.remove) {
                            removeMember(member);
                        }
                        return false;
                    }
                });
                popup.show();
            }

            @Override
            public void onMemberClick(Member member) {
                if (member.isDisabled() || member.isDeactivated()) { //do not handle click for deactivated members
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Unlike the long press, a tap needs no ownership check; any enabled,
                // non-deactivated member opens the profile screen.
                Intent intent = ProfileDetailsActivity.createIntentWithOptions(activity, member, true, true);
                startActivity(intent);
            }
        });

        // canAddMembers is evaluated once here, so the button's visibility is not revisited while
        // this view lives, even after members load.
        FloatingActionButton addMemberView = view.findViewById(R.id.conversation_members_add);
        if (presenter.canAddMembers()) {
            addMemberView.show();
            addMemberView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAddClickListener != null) {
                        // Passes the last shown list, which is null if no list has arrived yet;
                        // the host sets the listener through setOnAddClickListener.
                        onAddClickListener.onAddClick(members);
                    }
                }
            });
        } else {
            addMemberView.hide();
        }

        // Attached last, after the adapter and toolbar exist, because showMembers writes to both.
        presenter.attachView(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start makes the presenter re-sort its current list and fetch presence, which ends
        // in showMembers.
        presenter.refresh(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming shown triggers work; refresh(false) does nothing in the presenter.
        presenter.refresh(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before onCreate, when the presenter is still null.
        if (presenter != null) {
            presenter.refresh(isVisibleToUser);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching stops presenter callbacks from touching the destroyed views, while the
        // presenter and its interactor stay alive until onDestroy.
        presenter.detachView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow enabled in onViewCreated acts as back.
            case android.R.id.home:
                if(getActivity() != null) {
                    getActivity().onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showMembers(List<Member> members) {
        // This is the presenter's own list object, which it clears and refills on each update, so
        // this field follows those changes. The count comes from getMemberCount: the binder's
        // total until the first load, then the size of this list.
        this.members = members;
        membersAdapter.setMembers(members);
        toolbar.setTitle(AppConfig.getString(R.string.Members_x, presenter.getMemberCount()));
    }

    private void removeMember(@Nullable Member member) {
        if (member == null) {
            return;
        }
        // The dialog carries only the member's binder and item ids in a MemberVO. onClickPositive
        // rebuilds the member from it, so no reference to the Member object is kept.
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(getActivity());
        builder.setMessage(AppConfig.getString(R.string.Msg_remove_member,
                ContactNameFormatter.format(member)));
        // The fragment handles both buttons itself; the tag "remove_member_dlg" passed to
        // showDialog is how onClickPositive recognizes this dialog.
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);
        MemberVO vo = new MemberVO();
        vo.setObjectId(member.getObjectId());
        vo.setItemId(member.getItemId());
        Bundle data = new Bundle();
        data.putParcelable("entity", Parcels.wrap(vo));
        builder.setArguments(data);
        super.showDialog(builder.build(), "remove_member_dlg");
    }

    @Override
    public void onClickPositive(CommonDialogFragment dialog) {
        super.onClickPositive(dialog);
        // Other dialogs shown by this fragment reach the same callback, so the tag check keeps
        // them from triggering a removal.
        if ("remove_member_dlg".equals(dialog.getTag())) {
            Bundle data = dialog.getArguments();
            if (data != null) {
                // The instanceof check skips removal when the stored "entity" is not a MemberVO.
                Object vo = Parcels.unwrap(data.getParcelable("entity"));
                if (vo instanceof MemberVO) {
                    Member member = ((MemberVO) vo).getMember();
                    if (presenter != null) {
                        presenter.removeMember(member);
                    }
                }
            }
        }
    }

    @Override
    public void showInviteSentTip() {
        // Called by the presenter after a removal when the owner-capability check reports a
        // delegate.
        ViewUtils2.showTip(getContext(), R.string.FR_Tip_invite_sent);
    }

    /**
     * Implemented by the host to start the add-member flow with the current list.
     */
    public interface OnAddClickListener {
        public void onAddClick(List<Member> members);
    }

    public void setOnAddClickListener(OnAddClickListener onAddClickListener) {
        this.onAddClickListener = onAddClickListener;
    }
}
