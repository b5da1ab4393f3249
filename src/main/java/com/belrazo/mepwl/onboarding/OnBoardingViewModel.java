/*
 * Holds on-boarding state and runs its network calls. Each request reports through an observable
 * RequestStatus field that moves from NONE or a previous result to INIT and then to SUCCESS or
 * FAILURE, and OnBoardingActivity stores the invite's email, token and names here. Registration
 * chains AuthService.register, MepSessionManager.linkWithEmail and a binder sync. Other calls
 * fetch the password rule, a terms URL and up to five suggested contacts ranked by presence
 * status. As a BinderEvents listener it also exposes the last created or updated binder until
 * onCleared releases the repository.
 */
package com.belrazo.mepwl.onboarding;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.text.TextUtils;

import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.AuthService;
import com.belrazo.binder.model.api.AuthServiceImpl;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.GroupSubscription;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.core.ContactManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.mepsdk.MepSessionManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * View model for the {@link OnBoardingActivity}.
 */
public class OnBoardingViewModel extends AndroidViewModel implements BinderEvents.BinderEventListener {

    private static final String TAG = "OnBoardingViewModel";

    /**
     * Each status field stays NONE until its request starts, is INIT while the request is in
     * flight, and becomes SUCCESS or FAILURE when it completes.
     */
    private ObservableField<RequestStatus> registerStatus = new ObservableField<>(RequestStatus.NONE);
    private ObservableField<RequestStatus> resendStatus = new ObservableField<>(RequestStatus.NONE);
    private ObservableField<RequestStatus> suggestionsStatus = new ObservableField<>(RequestStatus.NONE);
    private ObservableField<UserBinder> createdChat = new ObservableField<>();
    private ObservableField<UserBinder> updatedChat = new ObservableField<>();
    /**
     * Despite its name, it holds the PasswordPolicy set by fetchUserProfile, or null after an
     * error.
     */
    private ObservableField<PasswordPolicy> userProfile = new ObservableField<>();
    private ObservableField<URL> policyUrl = new ObservableField<>();

    /**
     * Null until the first search result arrives, then reused and refilled in place by
     * fetchSuggestedContacts.
     */
    private List<Contact> suggestedContacts;
    private final AuthService authService;
    private BinderEvents binderRepository;

    public enum RequestStatus {SUCCESS, FAILURE, INIT, NONE}

    private String email;
    private String token;
    private String firstName;
    private String lastName;
    private String title;

    /**
     * The repository listener added here is released in onCleared through releaseContactManager.
     */
    public OnBoardingViewModel(Application application) {
        super(application);
        authService = new AuthServiceImpl();
        binderRepository = new BinderRepositoryImpl();
        binderRepository.addListener(this);
    }

    @Override
    public void onUserBindersCreated(List<UserBinder> contacts) {
        if (contacts != null) {
            for (UserBinder user : contacts) {
                createdChat.set(user);
            }
        }
    }

    @Override
    public void onUserBindersDeleted(List<UserBinder> contacts) {

    }

    @Override
    public void onUserBindersUpdated(List<UserBinder> contacts) {
        if (contacts != null) {
            for (UserBinder user : contacts) {
                updatedChat.set(user);
            }
        }
    }

    public ObservableField<RequestStatus> getRegisterStatus() {
        return registerStatus;
    }

    public ObservableField<RequestStatus> getResendStatus() {
        return resendStatus;
    }

    public ObservableField<RequestStatus> getSuggestionsStatus() {
        return suggestionsStatus;
    }

    public ObservableField<UserBinder> getCreatedChat() {
        return createdChat;
    }

    public ObservableField<UserBinder> getUpdatedChat() {
        return updatedChat;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Contact> getSuggestedContacts() {
        return suggestedContacts;
    }

    public ObservableField<PasswordPolicy> getUserProfile() {
        return userProfile;
    }

    public ObservableField<URL> getPolicyUrl() {
        return policyUrl;
    }

    /**
     * Register with an invitation token.
     *
     * @param email           The email.
     * @param password        The password.
     * @param invitationToken The invitation token.
     */
    public void registerWithInvitation(String email, String password, String invitationToken) {
        // Invalid input sets FAILURE at once without any network call. For example, an empty
        // password or an empty invitation token never reaches AuthService.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Log.w(TAG, "register: invalid email/password");
            registerStatus.set(RequestStatus.FAILURE);
            return;
        }
        if (TextUtils.isEmpty(invitationToken)) {
            Log.w(TAG, "register: invalid token");
            registerStatus.set(RequestStatus.FAILURE);
            return;
        }
        registerStatus.set(RequestStatus.INIT);

        // The core is initialised before the register call, since this can run before any session
        // exists.
        MepSessionManager.initCore();
        authService.register(email, password, invitationToken, null, null, null, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onInvitationRegistered(aVoid);
            }

            public void onInvitationRegistered(Void aVoid) {
                Log.i(TAG, "registerWithInvitationToken: success");
                // The same email and password are used to link the new account, so registration
                // succeeds for the caller only when both the register call and the link call
                // succeed.
                MepSessionManager.linkWithEmail(email, password, null, true, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        onAccountReady(aVoid);
                    }

                    public void onAccountReady(Void aVoid) {
                        // SUCCESS is set right after the binder fetch is started, not after it
                        // finishes. Observers may therefore see SUCCESS before any binder events
                        // arrive.
                        syncContacts();
                        registerStatus.set(RequestStatus.SUCCESS);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        registerStatus.set(RequestStatus.FAILURE);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "registerWithInvitationToken: errorCode={}, message={}", errorCode, message);
                registerStatus.set(RequestStatus.FAILURE);
            }
        });
    }

    public void resendConfirmationEmail(String email) {
        // There is no input check and no in-flight guard, so each call issues a new request and
        // restarts the status at INIT.
        resendStatus.set(RequestStatus.INIT);
        authService.resendConfirmationEmail(email, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onResendCompleted(aVoid);
            }

            public void onResendCompleted(Void aVoid) {
                Log.i(TAG, "resendConfirmationEmail: success");
                resendStatus.set(RequestStatus.SUCCESS);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "resendConfirmationEmail: errorCode={}, message={}", errorCode, errorMessage);
                resendStatus.set(RequestStatus.FAILURE);
            }
        });
    }

    public void fetchPolicyUrl() {
        ProfileInteractorImpl.getInstance().fetchMockOrg(null, new ApiBase.Callback<GroupSubscription>() {
            @Override
            public void onCompleted(GroupSubscription group) {
                onPolicyUrlFetched(group);
            }

            // A null group or an invalid terms value leaves url null, so observers get null both
            // on error and on a missing or unparseable link.
            public void onPolicyUrlFetched(GroupSubscription group) {
                URL url = null;
                if (group != null) {
                    try {
                        url = new URL(group.getGroupTac());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
                policyUrl.set(url);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchPolicyUrl: errorCode={}, message={}", errorCode, errorMessage);
                policyUrl.set(null);
            }
        });
    }

    public void fetchSuggestedContacts() {
        // While a search is INIT, further calls only log a warning. After SUCCESS or FAILURE a new
        // search may start.
        if (suggestionsStatus.get() != RequestStatus.INIT) {
            suggestionsStatus.set(RequestStatus.INIT);
            BelrazoCore.getInstance().getCollaboratorManager().search(false, 0, 200, new ContactManager.SearchCallback() {
                @Override
                public void onSearchResults(List<Contact> contacts, boolean hasMore, long total) {
                    // Created lazily here, so getSuggestedContacts returns null until the first
                    // search has produced results.
                    if (suggestedContacts == null) {
                        suggestedContacts = new ArrayList<>();
                    }
                    BelrazoCore.getInstance().getPresenceManager().fetchPresence(contacts, new ApiBase.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            onContactsUpdated(aVoid);
                        }

                        // Picks up to 5 contacts after presence is fetched: first those with
                        // presence status 100 in search order, then others in order. For example,
                        // with 8 contacts where #3 and #7 have status 100, the result is #3, #7,
                        // #1, #2, #4. Null search results give an empty list with SUCCESS.
                        public void onContactsUpdated(Void aVoid) {
                            suggestedContacts.clear();
                            if (contacts != null) {
                                // Take users with permission level 100 first
                                for (Contact contact : contacts) {
                                    if (suggestedContacts.size() >= 5) {
                                        break;
                                    }
                                    if (contact.getPresenceStatus() == 100) {
                                        suggestedContacts.add(contact);
                                    }
                                }
                                // Fill up to 5 with the remaining users
                                if (suggestedContacts.size() < 5) {
                                    for (Contact contact : contacts) {
                                        if (suggestedContacts.size() >= 5) {
                                            break;
                                        }
                                        // The indexOf check skips contacts already taken in the
                                        // first pass, and any that equal one added earlier.
                                        if (suggestedContacts.indexOf(contact) == -1) {
                                            suggestedContacts.add(contact);
                                        }
                                    }
                                }
                            }
                            suggestionsStatus.set(RequestStatus.SUCCESS);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // A presence error sets FAILURE but leaves the list as it was, either
                            // from an earlier success or the empty list just created.
                            suggestionsStatus.set(RequestStatus.FAILURE);
                        }
                    });
                }

                @Override
                public void onSearchError(int errorCode, String errorMessage) {
                    suggestionsStatus.set(RequestStatus.FAILURE);
                }
            });
        } else {
            Log.w(TAG, "fetchSuggestedContacts: fetching");
        }
    }

    public void fetchUserProfile() {
        // authService is final and assigned in the constructor, so the request always goes out.
        // Observers get the fetched policy or null on error.
        if (authService != null) {
            authService.getPasswordRule(new ApiBase.Callback<PasswordPolicy>() {
                @Override
                public void onCompleted(PasswordPolicy passwordPolicy) {
                    onProfileFetched(passwordPolicy);
                }

                public void onProfileFetched(PasswordPolicy passwordPolicy) {
                    userProfile.set(passwordPolicy);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    userProfile.set(null);
                }
            });
        }
    }

    @Override
    protected void onCleared() {
        // Releases the repository so its listener registration does not outlive this view model.
        releaseContactManager();
    }

    private void syncContacts() {
        // Once onCleared has nulled the repository, this does nothing. The callbacks ignore both
        // the fetched binders and errors.
        if (binderRepository != null) {
            binderRepository.fetchBinders(true, new ApiBase.Callback<Collection<UserBinder>>() {
                @Override
                public void onCompleted(Collection<UserBinder> userBinders) {
                    onBindersFetched(userBinders);
                }

                public void onBindersFetched(Collection<UserBinder> userBinders) {

                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }
            });
        }
    }

    /**
     * The repository is set to null after release, so a second call, or a later syncContacts,
     * skips it.
     */
    private void releaseContactManager() {
        if (binderRepository != null) {
            binderRepository.release();
            binderRepository = null;
        }
    }
}
