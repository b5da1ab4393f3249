/*
 * Finds or creates a one-to-one chat with a contact and reports its board id through the
 * ApiCallback<String> kept by BasePresenter. execute first looks for an existing chat. If none is
 * found, it builds a local board when the enable_local_chat toggle is on. Otherwise it creates and
 * then confirms a relation for external users, or creates a binder whose invitees are the contact
 * plus the current user. createNonExistingChat uses only the binder path and can post an opening
 * text into the new chat. Every outcome reaches the caller only if the callback is non-null.
 */
package com.belrazo.mepsdk.domain;

import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase.Callback;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.api.MessageService;
import com.belrazo.binder.model.api.MessageServiceImpl;
import com.belrazo.binder.model.api.ProfileInteractor;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.api.RelationService;
import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.util.LocalBoardUtils;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.config.FeatureToggles;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.UserRelationManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatCreator extends BasePresenter<Contact,ApiCallback<String>>{
    /**
     * Used by resolveExistingChat to look up a relation by user id and the binder tied to that
     * relation.
     */
    private UserRelationManager coreService = BelrazoCore.getInstance().getUserRelationManager();

    /**
     * Written by resolveExistingChat and read right after it by execute and createNonExistingChat
     * to decide whether to reuse a chat.
     */
    private UserBinder existingChat;
    private RelationService relationService = new RelationManager();
    private ContactMember relation;

    public PrivateChatCreator(ApiCallback<String> callback) {
        super(callback);
        // Initialised once here so that createRelation and confirmRelation can call it later; the
        // second argument is passed as null.
        relationService.init(BoardRequestClient.getInstance(), null);
    }

    @Override
    public void execute(Contact contact) {
        // The lookup must come first so an existing chat is reused instead of creating a second
        // one with the same contact.
        resolveExistingChat(contact);
        if (existingChat != null) {
            if (callback != null) {
                callback.onCompleted(existingChat.getBoardId());
            }
        } else if (FeatureToggles.getInstance().isEnabled(R.bool.enable_local_chat)) {
            createLocalChat(contact);
        } else if (contact.isExternalUser()) {
            createRelation(contact);
        } else {
            startPrivateChat(contact, null);
        }
    }

    private void createLocalChat(Contact contact) {
        LocalBoardUtils.createLocalBoard(contact, new Callback<String>() {
            @Override
            public void onCompleted(String chatID) {
                if (callback != null) {
                    callback.onCompleted(chatID);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    private void createRelation(Contact contact) {
        // A null contact is only logged; the callback is not notified, so the caller receives
        // neither a result nor an error.
        if (contact == null) {
            Log.w("CreatePrivateChat", "createRelation: no peer user!");
            return;
        }
        if (relationService != null) {
            // The relation is built from first name, last name and email, with a null fourth
            // argument. On success the flow continues into confirmRelation, whose chat id becomes
            // the final result.
            relationService.createRelation(contact.getFirstName(),
                    contact.getLastName(), contact.getEmail(), null, new Callback<ContactMember> () {

                        @Override
                        public void onCompleted(ContactMember relation) {
                            Log.i("CreatePrivateChat", "createRelation: success");
                            confirmRelation(relation);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e("CreatePrivateChat", "createRelation: errorCode={}, message={}",
                                    errorCode, message);
                            if (callback != null) {
                                callback.onError(errorCode, message);
                            }
                        }
                    });
        }
    }

    /**
     * Unlike execute, this ignores the local-chat toggle and the external-user branch. The message
     * is sent only when a new binder is created, so a reused chat receives no text.
     */
    public void createNonExistingChat(Contact contact, final String message) {
        resolveExistingChat(contact);
        if (existingChat != null) {
            Log.i("CreatePrivateChat", "createNonExistingChat: existing");
            if (callback != null) {
                callback.onCompleted(existingChat.getBoardId());
            }
        } else {
            // create new chat
            Log.i("CreatePrivateChat", "createNonExistingChat: create new");
            startPrivateChat(contact, message);
        }
    }

    private void startPrivateChat(Contact contact, final String message) {
        InviteesVO vo = new InviteesVO();
        String email = contact.getEmail();
        String userId = contact.getUserId();
        // The user id wins over the email. Only one of the two invitee lists is filled here, and
        // an empty one of them leaves it unset.
        if (!TextUtils.isEmpty(userId)) {
            vo.setUserIds(new ArrayList());
            vo.getUserIds().add(userId);
        } else if (!TextUtils.isEmpty(email)) {
            vo.setEmails(new ArrayList());
            vo.getEmails().add(email);
        }

        ProfileInteractor profileDV = ProfileInteractorImpl.getInstance();
        String myEmail = profileDV.getCurrentUser().getEmail();
        String myUserId = profileDV.getCurrentUser().getUserId();

        List<String> emails = vo.getEmails();
        // Email path, which ensures the current user is invited. Example: contact a@x and me b@x
        // give [a@x, b@x], size 2, so creation proceeds. If the contact's email equals mine, the
        // list stays [b@x], size 1, and the caller gets error 500 with a null message.
        if (emails != null && !emails.isEmpty()) {
            boolean exist = false;
            for (String e : emails) {
                if (e.equals(myEmail)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                emails.add(myEmail);
            }

            if (emails.size() <= 1) {
                // only the current user is in the list
                Log.e("CreatePrivateChat", "Error startPrivateChat emails is less than one");
                if (callback != null) {
                    callback.onError(500, null);
                }
                return;
            }
        } else {
            // check if contains my user id, insert it
            List<String> userIds = vo.getUserIds();
            boolean find = false;
            for (String uid : userIds) {
                if (uid.equals(myUserId)) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                userIds.add(myUserId);
            }

            // Example: a contact whose user id equals the current user's leaves a single entry, so
            // the same 500 error is reported instead of creating a chat with oneself.
            if (userIds.size() <= 1) {
                // only the current user is in the list
                Log.e("CreatePrivateChat", "Error startPrivateChat user ids is less than one");
                if (callback != null) {
                    callback.onError(500, null);
                }
                return;
            }
        }

        BinderRepositoryImpl repository = new BinderRepositoryImpl();
        repository.createBinder(vo, false, new Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder binder) {
                // A null or whitespace-only message sends nothing; otherwise the trimmed text is
                // posted to the new binder.
                if (message != null && !TextUtils.isEmpty(message.trim())) {
                    MessageService messageService = new MessageServiceImpl();
                    BinderDetail detail = new BinderDetail();
                    detail.setBoardId(binder.getBoardId());
                    // The service is bound to the new chat through a BinderDetail that carries
                    // only the board id.
                    messageService.init(detail, null);
                    messageService.sendText(message.trim(), null, new Callback<Void>() {

                        @Override
                        public void onCompleted(Void aVoid) {
                            Log.i("CreatePrivateChat", "forwardTextMessage: success");
                        }

                        @Override
                        public void onError(int errorCode, String error) {
                            Log.e("CreatePrivateChat", "forwardTextMessage: errorCode={}, message={}",
                                    errorCode, error);
                        }

                    });
                }

                // The board id is reported without waiting for sendText, so a failed message send
                // is only logged and never reaches the caller.
                if (callback != null) {
                    callback.onCompleted(binder.getBoardId());
                }

            }

            @Override
            public void onError(int errorCode, String info) {
                if (callback != null) {
                    callback.onError(errorCode, info);
                }
            }
        });
    }

    private void resolveExistingChat(Contact contact) {
        final Contact user = ProfileInteractorImpl.getInstance().getCurrentUser();
        // When the current user and the contact differ in internal status, the chat is found
        // through their relation. When both are internal, the private conversation is used. When
        // both are external, no lookup happens and existingChat keeps its prior value.
        if (user.isInternalUser() != contact.isInternalUser()) {
            relation = coreService.findRelationByUserId(contact.getUserId());
            if (relation != null) {
                existingChat = coreService.findBinderForRelation(relation);
            }
        } else if (user.isInternalUser()) {
            existingChat = BelrazoCore.getInstance().getConversationManager().getPrivateConversation(contact.getUserId());
        }
    }

    private void confirmRelation(ContactMember relation) {
        if (relationService != null) {
            // The chat id produced by confirming the relation is passed straight to the callback
            // as the result of the external-user path of execute.
            relationService.confirmRelation(relation, new Callback<String>() {

                @Override
                public void onCompleted(String chatID) {
                    Log.i("CreatePrivateChat", "confirmRelation: chatID={}", chatID);
                    if (callback != null) {
                        callback.onCompleted(chatID);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e("CreatePrivateChat", "confirmRelation: errorCode={}, message={}",
                            errorCode, message);
                    if (callback != null) {
                        callback.onError(errorCode, message);
                    }
                }
            });
        }
    }
}
