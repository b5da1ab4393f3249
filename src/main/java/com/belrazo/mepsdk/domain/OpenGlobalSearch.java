/*
 * Opens the global search screen. The presenter starts GlobalSearchActivity and reports completion
 * right away. The activity creates a GlobalSearchController, registers listeners for tapped search
 * results, and adds the controller's search fragment when the container is empty. Tapped chats
 * open through OpenChat. Tapped feeds open OpenChat.ChatActivity with the feed id.
 */
package com.belrazo.mepsdk.domain;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.meetsdk.CompletionCallback;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;

public class OpenGlobalSearch extends BasePresenter<Context, CompletionCallback<Void>> {
    public OpenGlobalSearch(CompletionCallback<Void> callback) {
        super(callback);
    }

    @Override
    public void execute(Context context) {
        Intent intent = new Intent(context, GlobalSearchActivity.class);
        // Starting an activity from an Application context requires FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // onCompleted fires as soon as startActivity returns, not when the search screen appears
        // or closes, and always with null.
        if (this.callback != null) {
            ((CompletionCallback) this.callback).onCompleted(null);
        }
    }

    public static class GlobalSearchActivity extends BaseActivity {
        private GlobalSearchController searchController;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            super.setContentView(R.layout.mep_activity_global_search);
            // A new controller is made on every onCreate, recreation included. Listeners are
            // registered before the search fragment is created.
            this.searchController = new GlobalSearchControllerImpl();
            setupListeners();
            // A search fragment is added only when the container is empty, so recreation does not
            // add a second one.
            if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
                Fragment searchFragment = this.searchController.createSearchFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.content, searchFragment)
                        .commit();
            }
        }

        @Override
        protected void onDestroy() {
            // Cleanup runs before super.onDestroy, and the field is nulled so the controller is
            // not used afterwards.
            if (this.searchController != null) {
                this.searchController.cleanup();
                this.searchController = null;
            }
            super.onDestroy();
        }

        private void setupListeners() {
            // The event payload is cast to Long before it is handed on.
            this.searchController.setOnMessageHistoryBeyondPermissionEventListener(new EventListener() {
                @Override
                public void onEvent(Object t) {
                    onMessageHistoryBeyondPermission((Long) t);
                }

                public void onMessageHistoryBeyondPermission(Long binderId) {
                }
            });
            this.searchController.setOpenTodoActionListener(new ActionListener() {
                @Override
                public void onAction(View view, Object data) {
                    onOpenTodo(view, (Todo) data);
                }

                public void onOpenTodo(View view, Todo todo) {
                }
            });
            this.searchController.setOpenChatActionListener(new ActionListener() {
                @Override
                public void onAction(View view, Object data) {
                    onOpenChat(view, (Chat) data);
                }

                public void onOpenChat(View view, Chat chat) {
                    // Assumes the controller's Chat is a ChatImpl, and opens its binder through
                    // OpenChat with no completion callback.
                    new OpenChat(GlobalSearchActivity.this, null).execute(((ChatImpl) chat).getUserBinder());
                }
            });
            this.searchController.setOpenFeedActionListener(new ActionListener() {
                @Override
                public void onAction(View view, Object data) {
                    onOpenFeed(view, (FeedData) data);
                }

                public void onOpenFeed(View view, FeedData feed) {
                    // The intent is built with the application context from AppConfig, the chat's
                    // binder and the feed id, and then started from this activity.
                    Intent createIntent = OpenChat.ChatActivity.createIntent(AppConfig.getContext(), ((ChatImpl) feed.getChat()).getUserBinder(), feed.getFeedID());
                    GlobalSearchActivity.this.startActivity(createIntent);
                }
            });
        }
    }
}
