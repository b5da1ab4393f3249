package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.conversation2.GroupConversationFragment;
import com.belrazo.mepsdk.conversation2.NewConversationFragment;
import com.belrazo.mepsdk.conversation2.NewConversationView;
import com.belrazo.mepsdk.provision.InviteExternalActivity;
import com.belrazo.mepsdk.selector.ContactListController;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * Opens the new conversation screen: picking one contact opens the private chat with them (made
 * when there is none); "Create project" picks several for a new group chat.
 */
public class OpenNewConversation extends BasePresenter<Context, CompletionCallback<Void>> {

    public OpenNewConversation(CompletionCallback<Void> callback) {
        super(callback);
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent(context, NewConversationActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    public static class NewConversationActivity extends BaseActivity
            implements NewConversationView.NewConversationListener, ContactListController.ContactListener {
        private static final int MENU_CREATE = 1;
        private GroupConversationFragment groupFragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_chat_setting);
            setTitle(R.string.New_Conversation);
            Object restored = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
            if (restored instanceof GroupConversationFragment) {
                groupFragment = (GroupConversationFragment) restored;
                groupFragment.setListener(this);
                setTitle(R.string.New_Group_Conversation);
                return;
            }
            if (restored instanceof NewConversationFragment) {
                ((NewConversationFragment) restored).setListener(this);
                return;
            }
            NewConversationFragment fragment = new NewConversationFragment();
            fragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment).commit();
        }

        /** One contact picked: its private chat. */
        @Override
        public void onContactAdded(ContactInfo contact) {
            final Contact picked = contact.getContact();
            if (picked == null) {
                return;
            }
            showProgress();
            new PrivateChatCreator(new ApiCallback<String>() {
                @Override
                public void onCompleted(String boardId) {
                    hideProgress();
                    openChat(boardId);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                    showError(getString(R.string.Error_something_went_wrong));
                }
            }).start(picked);
        }

        @Override
        public void onContactAdded() {
            invalidateOptionsMenu();
        }

        @Override
        public void onContactsChanged() {
            invalidateOptionsMenu();
        }

        /** The client form: once she is invited, her chat opens with the welcome message. */
        @Override
        public void onInviteClientClick(View anchorView) {
            startActivity(InviteExternalActivity.createRelationChatIntent(this));
        }

        /** A project is a group chat: the picker turns to picking several. */
        @Override
        public void onCreateProjectClick(View anchorView) {
            groupFragment = new GroupConversationFragment();
            groupFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_fragment, groupFragment)
                    .addToBackStack(null).commit();
            setTitle(R.string.New_Group_Conversation);
            invalidateOptionsMenu();
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            if (groupFragment != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
                groupFragment = null;
                setTitle(R.string.New_Conversation);
                Object current = getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
                if (current instanceof NewConversationFragment) {
                    ((NewConversationFragment) current).setListener(this);
                }
                invalidateOptionsMenu();
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            if (groupFragment != null) {
                List<ContactInfo> picked = groupFragment.getContacts();
                menu.add(Menu.NONE, MENU_CREATE, Menu.NONE, R.string.Create)
                        .setEnabled(picked != null && !picked.isEmpty())
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() != MENU_CREATE) {
                return super.onOptionsItemSelected(item);
            }
            groupFragment.setLoading(true);
            new CreateGroupChatAction(new ApiCallback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder chat) {
                    groupFragment.setLoading(false);
                    openChat(chat.getBoardId());
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    groupFragment.setLoading(false);
                    groupFragment.showError(getString(R.string.Error_something_went_wrong));
                }
            }).execute(new GroupChatParams(groupFragment.getContacts(), null));
            return true;
        }

        private void openChat(String boardId) {
            new OpenChat(this, null).open(new UserBinder(BoardRequestClient.getSdk().getUserId(), boardId));
            finish();
        }
    }
}
