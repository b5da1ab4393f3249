/*
 * Shows the settings screen for one binder that arrives wrapped in the fragment arguments, and
 * serves as the view side of ConversationContract. A ConversationPresenter is created in onCreate
 * and attached in onViewCreated once every view is bound. It is detached in onDestroyView and
 * cleaned up in onDestroy. In between it pushes state back through refreshTitle, refreshSettings,
 * showMembers and refreshMemberActions, and onStart, visibility-hint and hidden changes ask it to
 * refresh. Confirmed rename, delete, leave, remove-member and notification-level choices go to the
 * presenter through dialogs matched by tag. Back, more members, email, add members, denied edits
 * and exit go to the host through ConversationSettingsListener.
 */
package com.belrazo.mepsdk.conversation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.common.CommonDialogFragment;
import com.belrazo.binder.ui.util.ContactNameFormatter;
import com.belrazo.binder.ui.util.SoftKeyboardListener;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.MemberVO;
import com.belrazo.core.BelrazoCore;
import com.belrazo.mepsdk.MeetSdkConfig;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.CoverAvatars;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.util.PermissionUtils;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

/**
 * Registers itself with the app bar to fade the cover masks on scroll, with the toolbar back and
 * edit icons as their click handler, and with the presenter as its view.
 */
public class ConversationSettingsFragment extends BaseFragment implements
        AppBarLayout.OnOffsetChangedListener, View.OnClickListener, ConversationContract.View {
    private static final String TAG = "ConversationSettingsFragment";

    /**
     * Binder whose settings are shown. It is read once in onCreate and given to the presenter
     * there, and it stays null if the argument is missing or of another type.
     */
    private UserBinder binder;
    private ConversationContract.Presenter presenter;
    private MXCoverView coverView;
    private MXCoverView avatarView;
    private MXCoverView toolbarCoverView;
    private MXCoverView toolbarAvatarView;
    private TextView nameText;
    private TextView memberBadgeText;
    private TextView notificationText;
    private TextView memberCountText;
    private View memberBadge;
    private View notificationGroup;
    private View emailGroup;
    private View membersMoreView;
    private View leaveView;
    private View deleteView;
    private View leaveGroupView;
    private RecyclerView membersList;
    private FloatingActionButton addMembersButton;
    private MemberListAdapter membersAdapter;
    private NestedScrollView scrollView;
    private AppBarLayout appBarLayout;
    private AppCompatImageView backButton;
    private AppCompatImageView editButton;
    private View expandCoverMask;
    private View collapseCoverMask;
    private View collapseGroup;

    private GestureDetector gestureDetector;
    private int whiteColor;
    /**
     * Full member list from the last showMembers call. It is null until then, and the add-members
     * button passes it to the host as is, even when only five rows are displayed.
     */
    private List<Member> members;
    /**
     * Host callbacks. Every use checks for null first, so with no listener set the back, email,
     * more-members and add-members actions do nothing.
     */
    private ConversationSettingsListener listener = null;
    private SoftKeyboardListener keyboardHelper;
    /**
     * Scroll position saved when the soft keyboard opens, so the keyboard-hide callback can scroll
     * back to it.
     */
    private int savedScrollY = 0;
    /**
     * Callbacks the host receives for actions this fragment does not handle itself. onEditDenied
     * replaces email and remove-member actions when the binder is local.
     */
    public interface ConversationSettingsListener {
        void onBackClicked();

        void onMembersMoreClicked(UserBinder userBinder);

        void onEmailClicked(String title);

        void onAddMembersClicked(List<Member> members);

        void onEditDenied();

        void onExitConversation();
    }


    /**
     * Parses the binder and creates and initializes the presenter before any view exists. This is
     * why onCreateView and onViewCreated can query presenter state such as isRestricted and
     * isTeamMode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binder comes from the "user_binder" argument as a wrapped UserBinderVO. If the argument
        // is missing or holds another type, binder stays null and the presenter gets null.
        if (getArguments() != null) {
            Parcelable p = getArguments().getParcelable("user_binder");
            Object object = Parcels.unwrap(p);
            if (object instanceof UserBinderVO) {
                UserBinderVO binderVo = (UserBinderVO) object;
                binder = binderVo.getBinder();
            }
        }

        presenter = new ConversationPresenter();
        presenter.initialize(binder);

        // The adapter is built with the inverse of the presenter's team mode, so the flag is fixed
        // for the fragment's life even if team mode is queried again later.
        membersAdapter = new MemberListAdapter(!presenter.isTeamMode());
        // Only the RGB parts of this color are used. onOffsetChanged combines them with an alpha
        // that depends on the scroll offset.
        whiteColor = getResources().getColor(R.color.mxWhite);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_conversation_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Toolbar
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The toolbar becomes the support action bar with its title and up arrow hidden, because
        // the layout's own back and edit icons replace them. The options menu is enabled only when
        // that action bar exists.
        if (activity != null) {
            Toolbar toolbar = view.findViewById(R.id.conversation_settings_toolbar);
            toolbar.setTitle(null);
            activity.setSupportActionBar(toolbar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
        }

        coverView = view.findViewById(R.id.conversation_settings_cover);
        avatarView = view.findViewById(R.id.conversation_settings_avatar);
        toolbarCoverView = view.findViewById(R.id.cover_conversation_settings_toolbar);
        toolbarAvatarView = view.findViewById(R.id.avatar_conversation_settings_toolbar);

        appBarLayout = view.findViewById(R.id.abl_conversation_settings);
        // Each app bar offset change calls onOffsetChanged below, which drives the cover masks and
        // the collapsed toolbar group.
        appBarLayout.addOnOffsetChangedListener(this);

        backButton = view.findViewById(R.id.iv_conversation_settings_toolbar_back);
        editButton = view.findViewById(R.id.iv_conversation_settings_toolbar_edit);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

        expandCoverMask = view.findViewById(R.id.v_conversation_settings_expand_cover_mask);
        collapseCoverMask = view.findViewById(R.id.v_conversation_settings_collapse_cover_mask);
        collapseGroup = view.findViewById(R.id.fl_conversation_settings_collapse_group);

        nameText = view.findViewById(R.id.conversation_settings_name);
        memberBadge = view.findViewById(R.id.conversation_settings_member_badge);
        memberBadgeText = view.findViewById(R.id.conversation_settings_member_badge_text);
        notificationGroup = view.findViewById(R.id.conversation_settings_notification_group);
        // The row is shown unless the SDK config hides notifications, and refreshSettings may hide
        // it again in team mode. A tap is fed to the gesture detector, which opens the context
        // menu registered here instead of waiting for a long press.
        notificationGroup.setVisibility(MeetSdkConfig.isNotificationHidden() ? View.GONE : View.VISIBLE);
        gestureDetector = new GestureDetector(notificationGroup.getContext(), gestureListener);
        notificationGroup.setOnTouchListener(touchListener);
        registerForContextMenu(notificationGroup);
        notificationText = view.findViewById(R.id.conversation_settings_notification_text);
        emailGroup = view.findViewById(R.id.conversation_settings_email_group);
        // The email row appears only for restricted binders. For a local binder a tap reports
        // onEditDenied instead of passing the presenter's email address to the host.
        if (presenter.isRestricted()) {
            emailGroup.setVisibility(View.VISIBLE);
            emailGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (binder != null && binder.isLocal()) {
                            listener.onEditDenied();
                            return;
                        }
                        listener.onEmailClicked(presenter.getEmailAddress());
                    }
                }
            });
        } else {
            emailGroup.setVisibility(View.GONE);
        }

        memberCountText = view.findViewById(R.id.conversation_settings_member_count);
        membersList = view.findViewById(R.id.conversation_settings_members);
        // Nested scrolling is turned off so the outer NestedScrollView scrolls the whole page and
        // the member list does not scroll on its own.
        membersList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        membersList.setNestedScrollingEnabled(false);
        membersList.setAdapter(membersAdapter);
        membersAdapter.setMemberActionListener(new MemberListAdapter.MemberActionListener() {
            @Override
            public void onMemberClick(Member member) {
                // Rows for disabled or deleted members ignore taps. Other rows open the profile
                // screen, unless the fragment has already detached from its activity.
                if (member.isDisabled() || member.isDeleted()) {
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = ProfileDetailsActivity.createIntentWithOptions(activity, member, true,
                        true);
                startActivity(intent);
            }

            @Override
            public void onMemberLongClick(View v, final Member member) {
                // A chain of guards decides whether the remove popup appears. It needs owner or
                // manage rights, a binder that is not a conversation, and an active, removable
                // member. The member must not be the relation's own contact, the binder must not
                // be inactive, and the binder state manager must report the binder as editable.
                // Any failed check returns silently with no feedback.
                if (!binder.isOwner() && !presenter.canManageMembers()) {
                    return;
                }
                // Members can't be removed from a conversation
                if (binder.isConversation()) {
                    return;
                }
                // The current user can't remove member who is disabled or deleted
                if (member.isDisabled() || member.isDeleted()) {
                    return;
                }
                // The current user can't remove pending members or themselves
                if (member.isPending() || member.isMyself()) {
                    return;
                }
                // The relation's contact can't be removed from a relation binder
                if (binder.isRelation()) {
                    Contact contact = BelrazoCore.getInstance().getContactManager().getContactForBinder(binder);
                    if (contact != null && member.getUserId().equals(contact.getUserId())) {
                        return;
                    }
                }
                if (binder.isInactive()) {
                    return;
                }
                // The current user can't remove member from a read only binder
                if (!BelrazoCore.getInstance().getBinderStateManager().isEditable()) {
                    return;
                }

                // The popup holds only the remove entry. Choosing it opens a confirmation dialog,
                // so nothing is removed until onClickPositive runs.
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.getMenuInflater().inflate(R.menu.menu_remove, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.remove) {
                            showRemoveMemberDialog(member);
                        }
                        // Returning false reports the menu click as unhandled. The removal still
                        // proceeds through the dialog.
                        return false;
                    }
                });
                popupMenu.show();
            }

        });
        membersMoreView = view.findViewById(R.id.conversation_settings_members_more);
        membersMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The host receives the whole binder, so it can list every member beyond the
                    // five shown here.
                    listener.onMembersMoreClicked(binder);
                }
            }
        });
        addMembersButton = view.findViewById(R.id.conversation_settings_add_members);
        addMembersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddMembersClicked(members);
                }
            }
        });
        leaveView = view.findViewById(R.id.conversation_settings_leave);
        leaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaveDialog();
            }
        });

        deleteView = view.findViewById(R.id.conversation_settings_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        leaveGroupView = view.findViewById(R.id.conversation_settings_leave_group);

        scrollView = view.findViewById(R.id.conversation_settings_scroll);

        // Attached only after every view field is assigned, because presenter callbacks such as
        // refreshTitle and showMembers write to these fields.
        presenter.onViewCreate(this);
        // The scroll position is saved when the keyboard shows and smoothly restored when it
        // hides, so the page returns to where the user was before typing, for example in the
        // rename dialog.
        keyboardHelper = SoftKeyboardListener.attach(getActivity(), new SoftKeyboardListener.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow(int keyboardHeight) {
                savedScrollY = scrollView.getScrollY();
            }

            @Override
            public void onKeyboardHide(int keyboardHeight) {
                scrollView.smoothScrollTo(0, savedScrollY);
            }
        });
        // Edit appears only for a favorite, non-local, non-relation binder the user does not own,
        // when the SDK config allows edits. Otherwise this method leaves the button as inflated.
        if (!binder.isLocal() &&
                !presenter.isOwner() &&
                !binder.isRelation() &&
                presenter.isFavorite() &&
                MeetSdkConfig.isEditAllowed()) {
            editButton.setVisibility(View.VISIBLE);
            editButton.setClickable(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard listener is removed and the presenter detached here because both hold
        // references to views that are torn down with this view. The presenter itself survives
        // until onDestroy.
        keyboardHelper.removeListener();
        presenter.onViewDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v == notificationGroup) {
            // Item ids 100, 200 and 300 are translated by toOptionId into levels 0, 10 and 20. The
            // middle entry's label depends on whether the presenter can show to-dos, and
            // getOptionTitle uses the same rule.
            menu.add(Menu.NONE, 100, Menu.NONE, R.string.All_Activities);
            if (presenter.canShowTodo())
                menu.add(Menu.NONE, 200, Menu.NONE, R.string.Mentions_Assigned_ToDos);
            else
                menu.add(Menu.NONE, 200, Menu.NONE, R.string.Mentions);
            menu.add(Menu.NONE, 300, Menu.NONE, R.string.Nothing_Muted);
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_conversation_settings_toolbar_back) {
            if (listener != null) {
                listener.onBackClicked();
            }
        } else if (id == R.id.iv_conversation_settings_toolbar_edit) {
            showRenameDialog();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the three notification items map to a level. Any other context item gives -1 and is
        // passed to the superclass untouched.
        final int notifyLevel = toOptionId(item.getItemId());
        if (notifyLevel != -1) {
            item.setChecked(true);
            presenter.updateNotificationLevel(notifyLevel);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        Log.d(TAG, "onOffsetChanged(), verticalOffset: {}", verticalOffset);

        // A collapsing app bar reports a negative offset. With scroll range 200 and offset -60, dx
        // is 60, so the expand mask gets alpha 60 and grows whiter as the bar collapses. The
        // remaining distance is 140, giving titleHideColor alpha 280. At offset -150 the remaining
        // distance is 50, giving alpha 100.
        int dx = Math.abs(verticalOffset);
        int scrollRange = appBarLayout.getTotalScrollRange();
        Log.d(TAG, "totalScrollRange: {}", scrollRange);

        int expandColor = Color.argb(dx, Color.red(whiteColor), Color.green(whiteColor), Color.blue(whiteColor));
        int titleFullShowColor = Color.argb(dx * 2, Color.red(whiteColor), Color.green(whiteColor), Color.blue(whiteColor));
        // The remaining distance is clamped at 0 in case the reported offset exceeds the total
        // scroll range.
        dx = scrollRange - dx;
        if (dx < 0) {
            dx = 0;
        }
        int titleHideColor = Color.argb(dx * 2, Color.red(whiteColor), Color.green(whiteColor), Color.blue(whiteColor));

        // The collapsed toolbar group shows only after the bar has scrolled past half its range.
        // With range 200, offset -100 still hides it and -101 shows it, and its mask then fades
        // out as the bar nears full collapse.
        if (Math.abs(verticalOffset) <= (scrollRange / 2)) {
            collapseGroup.setVisibility(View.INVISIBLE);
        } else {
            collapseGroup.setVisibility(View.VISIBLE);
            collapseCoverMask.setBackgroundColor(titleHideColor);
        }

        expandCoverMask.setBackgroundColor(expandColor);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Full cleanup runs here rather than in onDestroyView, so the presenter lives across
            // view recreation such as back-stack returns.
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void onClickPositive(CommonDialogFragment dialog) {
        super.onClickPositive(dialog);
        String tag = dialog.getTag();
        // Every dialog routes its positive click here, and the tag given to showDialog selects the
        // action. The rename text is read from the dialog's custom view built in getView.
        if ("rename_conversation_dialog".equals(tag)) {
            EditText text = dialog.getDialog().findViewById(R.id.edit_dialog);
            String name = text.getText().toString();
            // An empty name is ignored without any message, but the keyboard is hidden either way
            // so it doesn't stay open after the dialog closes.
            if (!TextUtils.isEmpty(name)) {
                presenter.renameConversation(name);
            }
            ViewUtils2.hideKeyboard(getActivity(), text);
        } else if ("delete_conversation_dialog".equals(tag)) {
            presenter.deleteConversation();
        } else if ("leave_conversation_dialog".equals(tag)) {
            presenter.leaveConversation();
        } else if ("remove_member_dlg".equals(tag)) {
            // The member is not held in a field. It travels in the dialog's arguments as a
            // MemberVO holding only its binder and item ids, so the target is read back from the dialog
            // itself.
            Bundle args = dialog.getArguments();
            // A remove dialog without arguments does nothing, so a removal can never target an
            // unknown member.
            if (args == null) {
                return;
            }
            Parcelable p = args.getParcelable("entity");
            Object object = Parcels.unwrap(p);
            if (object instanceof MemberVO) {
                MemberVO memberVo = (MemberVO) object;
                Member member = memberVo.getMember();
                if (presenter != null) {
                    presenter.removeMember(member);
                }
            }
        }
    }

    @Override
    public void onClickNegative(CommonDialogFragment dialog) {
        super.onClickNegative(dialog);
        String tag = dialog.getTag();
        // Cancel on the rename dialog only closes the keyboard that its edit field opened. The
        // other dialogs need nothing on cancel.
        if ("rename_conversation_dialog".equals(tag)) {
            EditText text = dialog.getDialog().findViewById(R.id.edit_dialog);
            ViewUtils2.hideKeyboard(getActivity(), text);
        }
    }

    @Override
    public View getView(CommonDialogFragment dialog) {
        String tag = dialog.getTag();
        // The rename dialog's body is built here because showRenameDialog registers this fragment
        // as the builder's listener. The field starts with the current name fully selected, so
        // typing replaces it. If the fragment is detached, null is returned.
        if ("rename_conversation_dialog".equals(tag)) {
            Activity activity = getActivity();
            if (activity == null) {
                return null;
            }
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_dialog_with_branding_edit, null);
            EditText edtText = view.findViewById(R.id.edit_dialog);
            TextInputLayout hintWrapper = view.findViewById(R.id.edit_layout_dialog);
            hintWrapper.setHint(AppConfig.getString(R.string.Conversation_Name));
            edtText.setText(presenter.getConversationName());
            edtText.selectAll();
            return view;
        }
        return super.getView(dialog);
    }

    @Override
    public void refreshTitle() {
        nameText.setText(presenter.getConversationName());

        // One of two visual pairs is shown, and each pair keeps the body and the toolbar copies in
        // step. A binder that has a cover, is a conversation, or whose collaborator is connected
        // uses the avatar views. Every other binder uses the cover views, and the other pair is
        // hidden.
        if (binder.hasCover() || binder.isConversation()
                || BelrazoCore.getInstance().getCollaboratorManager().isConnected(binder)) {
            avatarView.setVisibility(View.VISIBLE);
            toolbarAvatarView.setVisibility(View.VISIBLE);
            BinderDetail meetDetail = new BinderDetail();
            meetDetail.setBoardId(binder.getBoardId());
            CoverAvatars.showMeetCoverDefault(avatarView, meetDetail);
            CoverAvatars.showMeetCoverDefault(toolbarAvatarView, meetDetail);

            coverView.setVisibility(View.GONE);
            toolbarCoverView.setVisibility(View.GONE);
        } else {
            coverView.setVisibility(View.VISIBLE);
            toolbarCoverView.setVisibility(View.VISIBLE);
            BinderDetail meetDetail = new BinderDetail();
            meetDetail.setBoardId(binder.getBoardId());
            CoverAvatars.showMeetCover(coverView, meetDetail, true);
            CoverAvatars.showMeetCover(toolbarCoverView, meetDetail, true);

            avatarView.setVisibility(View.GONE);
            toolbarAvatarView.setVisibility(View.GONE);
        }
        // The badge is shown only for external binders. Its text is hidden in team mode and
        // otherwise reads Client when the presenter allows invites and Internal when it does not.
        memberBadge.setVisibility(PermissionUtils.isExternalBinder(binder) ? View.VISIBLE : View.GONE);
        memberBadgeText.setVisibility(presenter.isTeamMode() ? View.GONE : View.VISIBLE);
        memberBadgeText.setText(presenter.canInvite() ? R.string.Client : R.string.Internal);
    }

    @Override
    public void refreshSettings() {
        // Team mode hides the notification row whatever the SDK config says. Outside team mode the
        // config is checked again and the current level's label is shown.
        boolean teamMode = presenter.isTeamMode();
        if (teamMode) {
            notificationGroup.setVisibility(View.GONE);
        } else {
            notificationGroup.setVisibility(MeetSdkConfig.isNotificationHidden() ? View.GONE : View.VISIBLE);
            notificationText.setText(getOptionTitle(presenter.getNotificationLevel()));
        }
    }

    @Override
    public void showMembers(List<Member> members) {
        if (members == null) {
            return;
        }
        this.members = members;
        // The count always reflects the full list, even when fewer rows are displayed.
        memberCountText.setText(AppConfig.getQuantityString(R.plurals.x_Members, members.size(), members.size()));
        if (presenter.isTeamMode()) {
            membersAdapter.setMembers(members);
            membersMoreView.setVisibility(View.GONE);
        } else {
            // Outside team mode at most five rows are shown. With 8 members, rows 0 to 4 are
            // displayed, the more view appears, and the count still says 8. subList returns a view
            // backed by the presenter's list, not a copy.
            if (members.size() > 5) {
                membersAdapter.setMembers(members.subList(0, 5));
                membersMoreView.setVisibility(View.VISIBLE);
            } else {
                membersAdapter.setMembers(members);
                membersMoreView.setVisibility(View.GONE);
            }
        }

        // The add button shows whenever invites are allowed, but it stays disabled for a local or
        // missing binder, so the host is never asked to add members there.
        if (presenter.canInvite()) {
            addMembersButton.show();
            addMembersButton.setEnabled(binder != null && !binder.isLocal());
        } else {
            addMembersButton.hide();
        }
    }

    @Override
    public void refreshMemberActions() {
        boolean canLeave = presenter.canLeave();
        boolean canDelete = presenter.canArchive();
        // The section's container is hidden when neither action is allowed. Otherwise each action
        // is shown or hidden on its own.
        if (canLeave || canDelete) {
            leaveGroupView.setVisibility(View.VISIBLE);
            leaveView.setVisibility(canLeave ? View.VISIBLE : View.GONE);
            deleteView.setVisibility(canDelete ? View.VISIBLE : View.GONE);
        } else {
            leaveGroupView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before onCreate, when no presenter exists yet, hence the null check.
        super.setUserVisibleHint(isVisibleToUser);
        if (presenter != null) {
            presenter.refresh(isVisibleToUser);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is refreshed on every start, on top of the visibility-hint and
        // hidden-state refreshes, so the screen is reloaded each time it returns to the
        // foreground.
        presenter.refresh(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden fragment tells the presenter it is not visible, and showing it again refreshes
        // it as visible.
        presenter.refresh(!hidden);
    }

    public void setListener(ConversationSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * The builder's listener is this fragment, so getView supplies the edit field and the button
     * clicks come back through onClickPositive and onClickNegative under this tag.
     */
    private void showRenameDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        builder.setTitle(R.string.Rename_Conversation)
                .setListener(this)
                .setPositiveButton(R.string.Save, this)
                .setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "rename_conversation_dialog");
    }

    private void showDeleteDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        // Delete and leave dialogs color the confirm button with the danger color. They have no
        // custom body, so getView falls through to the superclass for them.
        builder.setTitle(R.string.Delete_Conversation)
                .setMessage(R.string.You_wont_be_able_to_recover)
                .setPositiveButton(R.string.Delete, this, AppConfig.getColor(R.color.mxColorDanger))
                .setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "delete_conversation_dialog");
    }

    private void showLeaveDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(activity);
        builder.setTitle(R.string.Leave_Conversation_x)
                .setMessage(R.string.You_will_need_to_be_invited)
                .setPositiveButton(R.string.Leave, this, AppConfig.getColor(R.color.mxColorDanger))
                .setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.build(), "leave_conversation_dialog");
    }

    /**
     * Maps a stored level back to a label, the reverse of toOptionId. Any level other than 0, 10
     * or 20 falls back to All Activities, so an unknown value still shows a label.
     */
    private int getOptionTitle(int level) {
        switch (level) {
            case 0:
                return R.string.All_Activities;
            case 10:
                if (presenter.canShowTodo())
                    return R.string.Mentions_Assigned_ToDos;
                else
                    return R.string.Mentions;
            case 20:
                return R.string.Nothing_Muted;
        }
        return R.string.All_Activities;
    }

    /**
     * Context menu item id to notification level: 100 gives 0, 200 gives 10 and 300 gives 20. The
     * -1 result tells onContextItemSelected to skip the update.
     */
    private static int toOptionId(int itemId) {
        if (itemId == 100) {
            return 0;
        } else if (itemId == 200) {
            return 10;
        } else if (itemId == 300) {
            return 20;
        }

        return -1;
    }

    private void showRemoveMemberDialog(Member member) {
        // A local binder reports onEditDenied instead of opening the dialog, but only when a
        // listener is set. With no listener the dialog opens even for a local binder.
        if (listener != null && binder != null && binder.isLocal()) {
            listener.onEditDenied();
            return;
        }
        if (member == null) {
            return;
        }
        // The prompt names the member through ContactNameFormatter, and YES and NO come back
        // through onClickPositive and onClickNegative.
        CommonDialogFragment.Builder builder = new CommonDialogFragment.Builder(getActivity());
        builder.setMessage(AppConfig.getString(R.string.Msg_remove_member,
                ContactNameFormatter.format(member)));
        builder.setPositiveButton(R.string.YES, this);
        builder.setNegativeButton(R.string.NO, this);

        MemberVO memberVo = new MemberVO();
        memberVo.setObjectId(member.getObjectId());
        memberVo.setItemId(member.getItemId());
        Bundle args = new Bundle();
        // Only the binder and item ids are stored, which is enough for onClickPositive to resolve the member
        // back through MemberVO.
        args.putParcelable("entity", Parcels.wrap(memberVo));
        builder.setArguments(args);
        super.showDialog(builder.build(), "remove_member_dlg");
    }

    @Override
    public void showInviteSentTip() {
        ViewUtils2.showToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void exitConversation() {
        if (listener != null) {
            listener.onExitConversation();
        }
    }

    /**
     * Only onSingleTapUp does anything. The other callbacks return false or do nothing, so
     * scrolls, flings and long presses on the notification row are ignored.
     */
    private final GestureDetector.OnGestureListener gestureListener
            = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // On N and above, you can just call view.showContextMenu(x, y)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                notificationGroup.showContextMenu(e.getX(), e.getY());
            else
                notificationGroup.showContextMenu();
            // Returning true marks the tap as handled after the menu is opened, either at the
            // touch point or in the default position.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Every touch on the notification row goes to the gesture detector, and the listener always
     * returns true. The row therefore consumes all its touches, and any click or long-click
     * handling the view itself would do never runs.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };
}
