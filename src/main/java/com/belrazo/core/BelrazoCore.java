/*
 * A process-wide singleton that builds the session's managers lazily over one Sdk and tears them
 * down on release. The Sdk's link-state listener drives the lifecycle. Any state other than LINKED
 * releases every manager. LINKED wakes presence and resubscribes the boards, but only for managers
 * that still exist. The connection listeners hear each change after that work.
 */
package com.belrazo.core;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.Sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The session's managers, made on first use for the logged-in user and released when the session
 * ends; connection listeners hear when it starts and ends.
 */
public final class BelrazoCore {

    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    /**
     * Created on the first getInstance call, with the Sdk from BoardRequestClient.
     */
    private static BelrazoCore instance;

    private final Sdk sdk;
    private final List<ConnectionListener> connectionListeners = new ArrayList<>();
    private BinderSubscription binders;
    private RelationsProvider relations;
    private UserRelationManager userRelations;
    private ContactManager contacts;
    private ConversationManager conversations;
    private PresenceManager presence;
    private TransactionBoardCache transactions;
    private BinderStateManager binderState;

    private BelrazoCore(Sdk sdk) {
        this.sdk = sdk;
        // Registered once, in the constructor, for the whole life of the singleton.
        sdk.addLinkStateListener((state, errorCode) -> {
            boolean connected = state == Sdk.LinkState.LINKED;
            // After this release the manager fields are null, so the next getter call builds fresh
            // managers.
            if (!connected) {
                release();
            } else {
                // Only managers created before, and not released since, are told. A disconnect has
                // already nulled them.
                if (presence != null) {
                    presence.onNetworkStateUpdated(true);
                }
                if (binders != null) {
                    binders.resubscribe();
                }
            }
            // A copy is iterated, so a listener may add or remove listeners while being called.
            for (ConnectionListener l : new ArrayList<>(connectionListeners)) {
                l.onConnectionChanged(connected);
            }
        });
    }

    /**
     * Synchronized so that two threads racing on first use still get a single instance.
     */
    public static synchronized BelrazoCore getInstance() {
        if (instance == null) {
            instance = new BelrazoCore(BoardRequestClient.getSdk());
        }
        return instance;
    }

    /** Whether the app reaches the server; logged in or not (the landing screen asks before login). */
    public boolean isConnected() {
        return sdk.getConnectionState() == Sdk.ConnectionState.CONNECTED;
    }

    public void addConnectionListener(ConnectionListener listener) {
        // A listener added twice is kept once, so one remove call fully detaches it.
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Shared by the conversation manager, the user relation manager and the binder listeners, so
     * all of them read the same subscription.
     */
    private BinderSubscription binders() {
        if (binders == null) {
            binders = new BinderSubscription(sdk);
        }
        return binders;
    }

    /**
     * One provider serves both the contact manager and the user relation manager.
     */
    private RelationsProvider relations() {
        if (relations == null) {
            relations = new RelationsProvider(sdk);
        }
        return relations;
    }

    public ContactManager getCollaboratorManager() {
        if (contacts == null) {
            // Each new contact manager gets its own GroupManager over the same Sdk.
            contacts = new ContactManager(sdk, relations(), new GroupManager(sdk));
        }
        return contacts;
    }

    /**
     * Returns the very same object as getCollaboratorManager.
     */
    public ContactManager getContactManager() {
        return getCollaboratorManager();
    }

    public ConversationManager getConversationManager() {
        if (conversations == null) {
            conversations = new ConversationManager(binders());
        }
        return conversations;
    }

    public UserRelationManager getUserRelationManager() {
        if (userRelations == null) {
            userRelations = new UserRelationManager(binders(), relations());
        }
        return userRelations;
    }

    public PresenceManager getPresenceManager() {
        if (presence == null) {
            presence = new PresenceManager(sdk, ProfileInteractorImpl.getInstance());
        }
        return presence;
    }

    /** The transactions of the user's boards. */
    public TransactionBoardCache getTransactionBoardCache() {
        if (transactions == null) {
            transactions = new TransactionBoardCache(sdk);
        }
        return transactions;
    }

    public BinderStateManager getBinderStateManager() {
        if (binderState == null) {
            binderState = new BinderStateManager(sdk);
        }
        return binderState;
    }

    /** Hears the user's boards (meets left out) being created, updated and deleted. */
    public void addBinderListener(BinderEvents.BinderEventListener listener) {
        // Calling this creates the board subscription if none exists, even just to add a listener.
        binders().addListener(listener);
    }

    public void removeBinderListener(BinderEvents.BinderEventListener listener) {
        // Calling this after release creates a new subscription only to remove the listener from
        // it.
        binders().removeListener(listener);
    }

    /** The user's boards (meets left out). */
    public Collection<UserBinder> getBinders() {
        return binders().getBinders();
    }

    /** Ends the managers of the session. */
    public void release() {
        // The user relation manager is released before the relations provider and the board
        // subscription it was built on.
        if (userRelations != null) {
            userRelations.release();
        }
        if (contacts != null) {
            contacts.close();
        }
        if (relations != null) {
            relations.release();
        }
        if (presence != null) {
            presence.close();
        }
        if (transactions != null) {
            transactions.reset();
        }
        if (binders != null) {
            binders.release();
        }
        // The conversation and binder state managers have no release call of their own; dropping
        // them means the next getter builds new ones.
        userRelations = null;
        contacts = null;
        relations = null;
        presence = null;
        transactions = null;
        binders = null;
        conversations = null;
        binderState = null;
    }
}
