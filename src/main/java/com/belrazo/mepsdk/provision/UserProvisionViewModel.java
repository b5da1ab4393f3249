/*
 * Holds the invite form's state and carries out the invite for InviteExternalActivity. Observable
 * fields hold the typed values, a status that moves to SENDING and then SUCCESS or FAILED, and the
 * result of an email lookup. sendInvite confirms an already known relation directly, or else
 * creates one from the trimmed form values and then confirms it. A confirmation that returns a
 * non-empty chat id sets SUCCESS and posts the welcome text into that chat. lookupUser skips a
 * query for the same email as before, and isLookupChanged compares the current email with that
 * last queried email.
 */
package com.belrazo.mepsdk.provision;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.GroupsRequestImpl;
import com.belrazo.binder.model.api.MessageService;
import com.belrazo.binder.model.api.MessageServiceImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.api.RelationService;
import com.belrazo.binder.model.api.UserTag;
import com.belrazo.binder.model.entity.BinderDetail;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class UserProvisionViewModel extends AndroidViewModel {
    private static final String TAG = UserProvisionViewModel.class.getSimpleName();

    public enum ProvisionStatus {
        SENDING,
        SUCCESS,
        FAILED
    }

    // Observable fields

    private ObservableField<String> firstName = new ObservableField<>();
    private ObservableField<String> lastName = new ObservableField<>();
    private ObservableField<String> email = new ObservableField<>();
    private ObservableField<String> welcomeMessage = new ObservableField<>();
    /**
     * Null until the first send; the activity reacts to each change.
     */
    private ObservableField<ProvisionStatus> status = new ObservableField<>();
    /**
     * Null means no user was found or no lookup has finished; the activity reads null as
     * permission to send.
     */
    private ObservableField<SequencedItem> lookupResult = new ObservableField<>();

    // Member variables

    private RelationService provisionService;
    /**
     * When set, lookups and relation creation are skipped and sendInvite confirms this relation
     * directly.
     */
    private ContactMember existingRelation;
    private ContactMember confirmedRelation;
    /**
     * Email of the most recent query, recorded when the query starts rather than when it replies.
     */
    private String lastLookup;
    private String chatId;

    public UserProvisionViewModel(Application app) {
        super(app);
        lookupResult.set(null);
        provisionService = new RelationManager();
        provisionService.init(BoardRequestClient.getInstance(), null);
    }

    public ObservableField<String> getFirstName() {
        return firstName;
    }

    public ObservableField<String> getLastName() {
        return lastName;
    }

    public ObservableField<String> getEmail() {
        return email;
    }

    public ObservableField<String> getWelcomeMessage() {
        return welcomeMessage;
    }

    public ObservableField<ProvisionStatus> getStatus() {
        return status;
    }

    public void sendInvite() {
        Log.i(TAG, "sendInvite: mExistingRelation={}", existingRelation);
        // Both paths set SENDING before the request starts, and the callbacks then move it to
        // SUCCESS or FAILED.
        if (existingRelation != null) {
            status.set(ProvisionStatus.SENDING);
            confirmRelation(existingRelation);
        } else {
            createRelation();
        }
    }

    public ContactMember getConfirmedRelation() {
        return confirmedRelation;
    }

    public String getChatId() {
        return chatId;
    }

    private void createRelation() {
        String firstName = this.firstName.get();
        // Values are trimmed before sending, so " Ann " is sent as "Ann"; null values stay null.
        if (firstName != null) firstName = firstName.trim();
        String lastName = this.lastName.get();
        if (lastName != null) lastName = lastName.trim();
        String email = this.email.get();
        if (email != null) email = email.trim();
        if (provisionService != null) {
            status.set(ProvisionStatus.SENDING);
            provisionService.createRelation(firstName, lastName, email, null, new ApiBase.Callback<ContactMember>() {
                @Override
                public void onCompleted(ContactMember relation) {
                    Log.i(TAG, "createRelation: success");
                    if (relation != null) {
                        confirmRelation(relation);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createRelation: errorCode={}, message={}", errorCode, message);
                    status.set(ProvisionStatus.FAILED);
                }
            });
        }
    }

    /**
     * The same confirmation step serves both an existing relation and one just created by
     * createRelation.
     */
    private void confirmRelation(final ContactMember relation) {
        if (provisionService != null) {
            provisionService.confirmRelation(relation, new ApiBase.Callback<String>() {
                @Override
                public void onCompleted(String chatId) {
                    Log.i(TAG, "confirmRelation: chatID={}", chatId);
                    // The chat id and relation are stored before the check, so they are also set
                    // when the id turns out to be empty.
                    UserProvisionViewModel.this.chatId = chatId;
                    confirmedRelation = relation;
                    if (!TextUtils.isEmpty(chatId)) {
                        // SUCCESS is set before the welcome text is sent, so the activity's
                        // navigation does not wait for it; a failed send is only logged.
                        status.set(ProvisionStatus.SUCCESS);
                        MessageService chatService = new MessageServiceImpl();
                        BinderDetail binderDetail = new BinderDetail();
                        binderDetail.setBinderId(chatId);
                        chatService.init(binderDetail, null);
                        String message = getWelcomeMessage().get();
                        // Welcome text that is blank after trimming is replaced by the default
                        // invitation string.
                        if (TextUtils.isEmpty(message.trim())) {
                            message = AppConfig.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
                        }
                        chatService.sendText(message, null, new ApiBase.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(TAG, "forwardTextMessage: success");
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                            }
                        });
                    } else {
                        // An empty chat id counts as a failed confirmation even though the call
                        // itself succeeded.
                        status.set(ProvisionStatus.FAILED);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "confirmRelation: errorCode={}, message={}", errorCode, message);
                    status.set(ProvisionStatus.FAILED);
                }
            });
        }
    }

    public void setExistingRelation(ContactMember relation) {
        existingRelation = relation;
    }

    public void lookupUser(String email) {
        // With a known relation no query runs; clearing the result lets the activity treat the
        // lookup as done.
        if (existingRelation != null) {
            lookupResult.set(null);
        } else if (email != null && !TextUtils.equals(email, lastLookup)) {
            // Recording the email before the reply means a second call for the same email while
            // the first is still running does not query again.
            lastLookup = email;

            new GroupsRequestImpl().queryUser(email, new ApiBase.Callback<SequencedItem>() {
                @Override
                public void onCompleted(SequencedItem item) {
                    // ObservableField.set notifies only when the value changes, so the final
                    // branch calls notifyChange. Example: a first lookup replies null while the
                    // field is already null; set(null) would be silent, notifyChange still reaches
                    // the activity, and the activity sends the invite.
                    if (item != null && !item.equals(lookupResult.get())) {
                        lookupResult.set((SequencedItem) item);
                    } else if (item == null && lookupResult.get() != null) {
                        lookupResult.set(null);
                    } else {
                        lookupResult.notifyChange();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On error the result ends as null in both branches, and observers are
                    // notified either way.
                    if (lookupResult.get() != null) {
                        lookupResult.set(null);
                    } else {
                        lookupResult.notifyChange();
                    }
                }
            });
        }
    }

    public ObservableField<SequencedItem> getLookupResult() {
        return lookupResult;
    }

    public boolean isLookupChanged() {
        if (existingRelation != null) {
            return false;
        } else {
            return !TextUtils.equals(email.get(), lastLookup);
        }
    }

    public void resetLookup() {
        // Clearing the stored email makes the next isLookupChanged return true for any non-null
        // email, forcing a new query.
        lastLookup = null;
    }

    public boolean isFormValid() {
        String firstName = getFirstName().get();
        // Only the first name is trimmed before the blank check: a first name of " " fails, while
        // a last name of " " still counts as present.
        boolean hasFirstName = firstName != null && !TextUtils.isEmpty(firstName.trim());
        boolean isNameValid = hasFirstName && !TextUtils.isEmpty(getLastName().get());
        // The email must be non-empty and pass StringUtils.isEmail; both name and email checks
        // must hold.
        boolean isEmailValid = !TextUtils.isEmpty(getEmail().get()) && StringUtils.isEmail(getEmail().get());
        return isNameValid && isEmailValid;
    }

    void loadWelcomeMessage() {
        String welcomeMsg = null;
        List<UserTag> tags = ProfileInteractorImpl.getInstance().getTags();
        if (tags != null) {
            for (UserTag item : tags) {
                // The first tag named invitation_message wins; later tags with that name are
                // ignored.
                if ("invitation_message".equals(item.getName())) {
                    welcomeMsg = item.getValue();
                    break;
                }
            }
        }
        // No tags, no matching tag or an empty value all fall back to the default invitation
        // string.
        if (TextUtils.isEmpty(welcomeMsg)) {
            welcomeMsg = AppConfig.getString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        }
        welcomeMessage.set(welcomeMsg);
    }
}
