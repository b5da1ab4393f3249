/*
 * Opens a settings screen for one chat: the presenter starts ChatSettingActivity with the chat
 * wrapped in the intent. The activity stacks fragments in one container (settings home, members
 * list, email view, contact picker), and adds each one to the back stack under a fixed tag. A
 * back-stack listener shows the topmost of these fragments, hides the one beneath it, and finishes
 * the activity when none remain. Contacts picked in the picker flow to inviteContacts. That method
 * creates a MembersInteractor lazily, sends the first invites only after onChatReady, and reuses
 * the interactor after that; onDestroy releases it.
 */
package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.MembersInteractor;
import com.belrazo.binder.model.api.MembersInteractorImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.binder.ui.util.ErrorUtils;
import com.belrazo.binder.ui.util.ViewUtils2;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.InvitedMember;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation.AddMemberFragment;
import com.belrazo.mepsdk.conversation.AddMemberListener;
import com.belrazo.mepsdk.conversation.ConversationSettingsFragment;
import com.belrazo.mepsdk.conversation.EmailFragment;
import com.belrazo.mepsdk.conversation.MembersFragment;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

public class OpenChatSetting extends BasePresenter<UserBinder, CompletionCallback<Void>> {
    /**
     * Used to build and start the intent; when this is an Application context, createIntent adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    public OpenChatSetting(Context context, CompletionCallback<Void> callback) {
        super(callback);
        this.context = context;
    }

    @Override
    public void execute(UserBinder userBinder) {
        this.context.startActivity(ChatSettingActivity.createIntent(this.context, userBinder));
    }

    /**
     * Implements OnAddMembersListener, so a picker given this activity as its listener delivers
     * chosen contacts to onAddMembers and then to inviteContacts.
     */
    public static class ChatSettingActivity extends BaseActivity implements AddMemberListener.OnAddMembersListener {
        /**
         * These four tags are used both when adding fragments and in isNotOwnFragmentTag. Changing
         * one changes which fragments the back-stack listener keeps.
         */
        private static final String EMAIL_FRAGMENT_TAG = EmailFragment.class.getSimpleName();
        private static final String HOME_FRAGMENT_TAG = ConversationSettingsFragment.class.getSimpleName();
        private static final String INVITE_FRAGMENT_TAG = AddMemberFragment.class.getSimpleName();
        private static final String MEMBERS_FRAGMENT_TAG = MembersFragment.class.getSimpleName();
        private static final String TAG = "OpenChatSetting$ChatSettingActivity";
        /**
         * After every back-stack change, recomputes which of its own fragments is on top. Example:
         * with home and members present, members is shown and home is hidden; after a pop leaves
         * only home, home is shown; if none are left, the activity finishes.
         */
        private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager supportFragmentManager = ChatSettingActivity.this.getSupportFragmentManager();
                // Copied so entries can be removed through the iterator without touching the
                // manager's own list.
                List arrayList = new ArrayList(supportFragmentManager.getFragments());
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    // Drops any fragment whose tag is not one of the four, including untagged
                    // fragments: a null tag makes isNotOwnFragmentTag return true.
                    if (ChatSettingActivity.isNotOwnFragmentTag(((Fragment) it.next()).getTag())) {
                        it.remove();
                    }
                }
                int size = arrayList.size();
                if (size == 0) {
                    ChatSettingActivity.this.finish();
                } else {
                    // The last entry of the filtered list is treated as the top fragment.
                    Fragment fragment = (Fragment) arrayList.get(size - 1);
                    if (size > 1) {
                        // Only the fragment directly beneath the top is hidden; fragments deeper
                        // down keep whatever visibility they already had.
                        supportFragmentManager.beginTransaction().show(fragment).hide((Fragment) arrayList.get(size - 2)).commit();
                    } else {
                        supportFragmentManager.beginTransaction().show(fragment).commit();
                    }
                }
            }
        };
        /**
         * The home settings fragment. It is created in onCreate on a first start, or found by tag
         * after recreation, and gets contactListener in both cases.
         */
        private ConversationSettingsFragment contactFragment;
        /**
         * Holds the most recently opened picker, which has this activity set as its add listener.
         */
        private AddMemberListener contactListFragment;
        /**
         * Routes settings-screen events to navigation: email view, picker, members list,
         * finishing, or the unavailable-feature dialog.
         */
        private final ConversationSettingsFragment.ConversationSettingsListener contactListener = new ConversationSettingsFragment.ConversationSettingsListener() {
            @Override
            public void onBackClicked() {
                ChatSettingActivity.this.onBackPressed();
            }

            @Override
            public void onEmailClicked(String email) {
                Fragment emailFragment = new EmailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("email", email);
                emailFragment.setArguments(bundle);
                // Pushed with a back-stack entry, so back returns to the settings screen. The same
                // animation pair is used for entering and for popping.
                ChatSettingActivity.this.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                        .add(R.id.layout_fragment, emailFragment, ChatSettingActivity.EMAIL_FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
            }

            @Override
            public void onAddMembersClicked(List<Member> members) {
                ChatSettingActivity.this.showMemberPicker(members);
            }

            @Override
            public void onMembersMoreClicked(UserBinder userBinder) {
                // The members list gets memberListener, so its add action opens the same picker as
                // the settings screen does.
                MembersFragment newInstance = MembersFragment.newInstance(userBinder);
                newInstance.setOnAddClickListener(ChatSettingActivity.this.memberListener);
                ChatSettingActivity.this.getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_fragment, newInstance, ChatSettingActivity.getMembersFragmentTag())
                        .addToBackStack(null)
                        .commit();
            }

            @Override
            public void onExitConversation() {
                // Exiting the conversation finishes the whole activity instead of popping one
                // fragment.
                ChatSettingActivity.this.finish();
            }

            @Override
            public void onEditDenied() {
                ChatSettingActivity.this.showFeatureUnavailableDialog();
            }
        };
        private UserBinder chat;
        /**
         * Created on the first inviteContacts call and released and nulled in onDestroy.
         * sendInvites and its callbacks check it for null.
         */
        private MembersInteractor chatController;
        /**
         * Carries only the chat's board id. sendInvites passes it to
         * BinderNameFormatter.isEligible to decide whether to query owner capabilities.
         */
        private BinderDetail chatEntity;
        private final MembersFragment.OnAddClickListener memberListener = new MembersFragment.OnAddClickListener() {
            @Override
            public void onAddClick(List<Member> contacts) {
                ChatSettingActivity.this.showMemberPicker(contacts);
            }
        };

        /**
         * Wraps the chat in a UserBinderVO through Parceler under the "chat" extra. A non-activity
         * context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so the flag is added
         * for an Application context.
         */
        static Intent createIntent(Context context, UserBinder chat) {
            Intent intent = new Intent(context, ChatSettingActivity.class);
            if (context instanceof Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.setBinder(chat);
            intent.putExtra("chat", Parcels.wrap(userBinderVO));
            return intent;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setContentView(R.layout.activity_chat_setting);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // Removing before adding keeps the listener from being registered twice on the same
            // manager.
            supportFragmentManager.removeOnBackStackChangedListener(this.backStackListener);
            supportFragmentManager.addOnBackStackChangedListener(this.backStackListener);
            Fragment supportFragment = supportFragmentManager.findFragmentById(R.id.layout_fragment);
            // A null result means no fragment was restored, so this is a first start. Otherwise
            // the manager has restored the fragments, and only fields and listeners must be
            // rebuilt.
            if (supportFragment == null) {
                Parcelable userBinder;
                if (getIntent() != null) {
                    // The wrapped "chat" extra is passed on to the settings fragment under the key
                    // "user_binder", then unwrapped here as well to fill this.chat.
                    userBinder = getIntent().getParcelableExtra("chat");
                } else {
                    userBinder = null;
                }
                Bundle bundle = new Bundle();
                if (userBinder != null) {
                    bundle.putParcelable("user_binder", userBinder);
                }
                if (bundle != null) {
                    Object object = Parcels.unwrap(bundle.getParcelable("user_binder"));
                    // Any result that is not a UserBinderVO leaves chat null, and chatEntity then
                    // stays null too.
                    if (object instanceof UserBinderVO) {
                        this.chat = ((UserBinderVO) object).getBinder();
                    }
                }
                if (this.chat != null) {
                    this.chatEntity = new BinderDetail();
                    this.chatEntity.setBoardId(this.chat.getBoardId());
                }
                this.contactFragment = new ConversationSettingsFragment();
                this.contactFragment.setArguments(bundle);
                this.contactFragment.setListener(this.contactListener);
                // Home also gets a back-stack entry, so the count is 1 while only home is shown;
                // onBackPressed relies on this.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_fragment, this.contactFragment, HOME_FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
            } else {
                // Fields are not saved across recreation, so the chat and chatEntity are rebuilt
                // from the intent extra directly.
                Object object = getIntent() != null ? Parcels.unwrap(getIntent().getParcelableExtra("chat")) : null;
                if (object instanceof UserBinderVO) {
                    this.chat = ((UserBinderVO) object).getBinder();
                }
                if (this.chat != null) {
                    this.chatEntity = new BinderDetail();
                    this.chatEntity.setBoardId(this.chat.getBoardId());
                }
                // Listeners set through setters are attached again to the restored home and
                // members fragments.
                Fragment homeFragment = supportFragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);
                if (homeFragment instanceof ConversationSettingsFragment) {
                    this.contactFragment = (ConversationSettingsFragment) homeFragment;
                    this.contactFragment.setListener(this.contactListener);
                }
                Fragment membersFragment = supportFragmentManager.findFragmentByTag(MEMBERS_FRAGMENT_TAG);
                if (membersFragment instanceof MembersFragment) {
                    ((MembersFragment) membersFragment).setOnAddClickListener(this.memberListener);
                }
                // Only a picker found as the container's fragment gets this activity as its add
                // listener again.
                if (supportFragment instanceof AddMemberFragment) {
                    ((AddMemberFragment) supportFragment).setAddListener(this);
                }
            }
        }

        @Override
        public void onAddMembers(List<ContactInfo> contacts) {
            inviteContacts(contacts);
        }

        @Override
        public void onBackPressed() {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            // A count of 1 or less means only home, or nothing, is left. Popping would leave the
            // container empty, so the activity finishes instead.
            if (supportFragmentManager.getBackStackEntryCount() <= 1) {
                finish();
            } else {
                supportFragmentManager.popBackStack();
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // The listener is removed, and the interactor is released and nulled, so later invite
            // callbacks see a null chatController.
            getSupportFragmentManager().removeOnBackStackChangedListener(this.backStackListener);
            if (this.chatController != null) {
                this.chatController.release();
                this.chatController = null;
            }
        }

        /**
         * Package-level accessor for the members tag, used by contactListener when it pushes
         * MembersFragment.
         */
        static String getMembersFragmentTag() {
            return MEMBERS_FRAGMENT_TAG;
        }

        /**
         * Returns true for any tag, null included, that matches none of the four own tags.
         * Example: a null tag fails all four equals checks and yields true.
         */
        private static boolean isNotOwnFragmentTag(String tag) {
            if (HOME_FRAGMENT_TAG.equals(tag)) {
                return false;
            }
            if (INVITE_FRAGMENT_TAG.equals(tag)) {
                return false;
            }
            if (MEMBERS_FRAGMENT_TAG.equals(tag)) {
                return false;
            }
            return !EMAIL_FRAGMENT_TAG.equals(tag);
        }

        /**
         * Sorts each contact into one list by priority: a Contact goes to user ids, a Team to team
         * ids, and otherwise a non-empty email to emails. Example: a Contact, a Team and an
         * email-only entry give one entry in each list. Entries with no such data and an empty
         * email are skipped. The lists are attached before they are filled, so the VO never holds
         * null lists.
         */
        private InviteesVO buildInvitees(List<ContactInfo> contacts) {
            InviteesVO inviteesVO = new InviteesVO();
            List emails = new ArrayList();
            List userIds = new ArrayList();
            List teamIds = new ArrayList();
            List phoneNumbers = new ArrayList();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            inviteesVO.setTeamIds(teamIds);
            inviteesVO.setPhoneNumbers(phoneNumbers);
            for (ContactInfo contactInfo : contacts) {
                Object data = contactInfo.getData();
                if (data instanceof Contact) {
                    userIds.add(((Contact) data).getUserId());
                } else if (data instanceof Team) {
                    teamIds.add(((Team) data).getId());
                } else if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emails.add(contactInfo.getEmail());
                }
            }
            return inviteesVO;
        }

        /**
         * On the first call, sets up the interactor and defers the invite until onChatReady, which
         * builds invitees from the contacts captured here. On later calls the interactor already
         * exists, so the invites are sent at once.
         */
        private void inviteContacts(final List<ContactInfo> contacts) {
            if (this.chatController == null) {
                this.chatController = new MembersInteractorImpl();
                this.chatController.setListener(new MembersInteractor.Listener() {
                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void onSynced() {
                    }

                    @Override
                    public void onRefreshed() {
                    }

                    @Override
                    public void onCleared() {
                    }

                    @Override
                    public void onFailed(int code, String message) {
                    }

                    @Override
                    public void onStateChanged(MembersInteractor.SyncState newState) {
                    }

                    @Override
                    public void onWarning(int code, String message) {
                    }

                    @Override
                    public void onChatReady(boolean chatReady) {
                        ChatSettingActivity.this.sendInvites(ChatSettingActivity.this.buildInvitees(contacts));
                    }

                    @Override
                    public void onMembersUpdated(List<Member> list) {
                    }

                    @Override
                    public void onMembersLoaded(List<Member> list) {
                    }

                    @Override
                    public void onMembersRemoved(List<Member> list) {
                    }

                    @Override
                    public void onProgress(Member member, long inviteStatus) {
                    }
                });
                // initChat starts preparing the interactor for this chat. The early return keeps
                // invites from being sent before onChatReady.
                this.chatController.initChat(this.chat, null);
                return;
            }
            sendInvites(buildInvitees(contacts));
        }

        /**
         * Does nothing if the interactor is gone. After a successful invite, a missing interactor
         * or an ineligible chatEntity ends at onInviteSent. Otherwise the owner capability
         * decides: true shows a tip only, while false, a missing key or an error call
         * onInviteSent.
         */
        private void sendInvites(InviteesVO inviteesVO) {
            if (this.chatController != null) {
                this.chatController.inviteMembers(inviteesVO, 200, null, false, false, new ApiBase.Callback() {
                    @Override
                    public void onCompleted(Object object) {
                        Log.d(ChatSettingActivity.TAG, "inviteMembers onCompleted");
                        if (ChatSettingActivity.this.chatController == null || !BinderNameFormatter.isEligible(ChatSettingActivity.this.chatEntity)) {
                            ChatSettingActivity.this.onInviteSent();
                        } else {
                            ChatSettingActivity.this.chatController.fetchOwnerCap(new ApiBase.Callback() {
                                @Override
                                public void onCompleted(Object object) {
                                    Map map = (Map) object;
                                    if (map.containsKey("has_board_owner_delegate")) {
                                        // The value is cast to Boolean and unboxed.
                                        boolean booleanValue = ((Boolean) map.get("has_board_owner_delegate")).booleanValue();
                                        Log.i(ChatSettingActivity.TAG, "fetchOwnerCap: value={}", Boolean.valueOf(booleanValue));
                                        if (booleanValue) {
                                            // Only a toast appears here; onInviteSent is skipped,
                                            // so the back stack is not popped.
                                            ChatSettingActivity.this.showInviteSentTip();
                                            return;
                                        } else {
                                            ChatSettingActivity.this.onInviteSent();
                                            return;
                                        }
                                    }
                                    ChatSettingActivity.this.onInviteSent();
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    ChatSettingActivity.this.onInviteSent();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(ChatSettingActivity.TAG, "onError(), errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                        // The error is shown to the user and then logged; the picker stays open.
                        ErrorUtils.showError(errorCode);
                        ChatSettingActivity.this.onInviteFailed(errorCode, errorMsg);
                    }
                });
            }
        }

        private void onInviteSent() {
            Log.i(TAG, "onInviteSentSuccess");
            // Pops the picker through onBackPressed, which finishes the activity if only home is
            // left.
            onBackPressed();
        }

        private void onInviteFailed(int code, String message) {
            Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", Integer.valueOf(code), message);
        }

        private void showInviteSentTip() {
            ViewUtils2.showToast(this, R.string.FR_Tip_invite_sent);
        }

        /**
         * Pushes the contact picker. Current members are passed as InvitedMember entries, and a
         * null or empty list adds no "extra_invited_members" key. The activity is set as the
         * listener, so onAddMembers leads to inviteContacts.
         */
        private void showMemberPicker(List<Member> members) {
            Fragment newInstance = new AddMemberFragment();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.translucent_enter, R.anim.translucent_exit, R.anim.translucent_enter, R.anim.translucent_exit)
                    .add(R.id.layout_fragment, newInstance, INVITE_FRAGMENT_TAG)
                    .addToBackStack(null)
                    .commit();
            Bundle bundle = new Bundle();
            if (!(members == null || members.isEmpty())) {
                List arrayList = new ArrayList();
                // Each Member is read as a Contact; only its user id and name are kept.
                for (Contact contact : members) {
                    InvitedMember invitedMember = new InvitedMember();
                    invitedMember.setId(contact.getUserId());
                    invitedMember.setName(contact.getName());
                    arrayList.add(invitedMember);
                }
                bundle.putParcelable("extra_invited_members", Parcels.wrap(arrayList));
            }
            // Picks the picker's contact_type: 1 by default, 4 for an external current user, 2 for
            // a relation chat. The external check comes first. Example: an external user in a
            // relation chat gets 4.
            int contactType = 1;
            bundle.putInt("choiceMode", 1);
            if (ProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
                contactType = 4;
            } else if (this.chat.isRelation()) {
                contactType = 2;
            }
            bundle.putInt("contact_type", contactType);
            newInstance.setArguments(bundle);
            // The cast holds because the picker is an AddMemberListener.
            this.contactListFragment = (AddMemberListener) newInstance;
            this.contactListFragment.setAddListener(this);
        }

        private void showFeatureUnavailableDialog() {
            // Builds the feature-unavailable dialog, with this activity as the dismiss button's
            // listener, and shows it under the tag "feature_unavailable_dlg".
            com.belrazo.binder.ui.common.CommonDialogFragment.Builder builder = new com.belrazo.binder.ui.common.CommonDialogFragment.Builder(this);
            builder.setMessage(R.string.feature_unavailable_detail_msg);
            builder.setTitle(R.string.feature_unavailable);
            builder.setPositiveButton(R.string.Dismiss, this);
            showDialog(builder.build(), "feature_unavailable_dlg");
        }
    }
}
