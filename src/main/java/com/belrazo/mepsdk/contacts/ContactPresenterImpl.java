/*
 * Loads contacts from the core ContactManager, pages and searches them, and pushes the results to
 * an attached ContactView while keeping presence status current. initialize must run first: it
 * creates the services, sets contactRepository and builds the relation cache. The cache is keyed
 * by item id, and relations with status 0 go into pendingContacts, whose size is reported to the
 * CountListener. The browse and search paths share one paging cursor (nextSequence,
 * lastRequestedSequence, hasMore) and the searchMode flag, and replies that disagree with
 * searchMode are dropped. Relation changes arrive through the SubscriptionListener<ContactMember>
 * callbacks, collaborator changes through memberListener.
 */
package com.belrazo.mepsdk.contacts;

import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.ContactsService;
import com.belrazo.binder.model.api.ContactsServiceImpl;
import com.belrazo.binder.model.api.GroupsRequest;
import com.belrazo.binder.model.api.GroupsRequestImpl;
import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.core.SubscriptionListener;
import com.belrazo.core.ContactManager;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactPresenterImpl implements ContactsService.Listener,
        SubscriptionListener<ContactMember>, PresenceManager.BatchPresenceListener,
        ContactContract.ContactPresenter {
    private static final String TAG = "ContactPresenterImpl";

    /**
     * Source of collaborator lists, relations and paged searches; null until initialize sets it.
     */
    private ContactManager contactRepository;
    private ContactsService contactModel;
    private GroupsRequest localModel;


    /**
     * Contacts from the latest first page, extended by loadNextPage; syncContacts and batch
     * presence updates read it.
     */
    private List<Contact> allMembers = new ArrayList<>();
    /**
     * Collaborators shown last by loadCollaborators or loadSearchCollaborators; memberListener
     * adds to it and removes from it.
     */
    private List<Contact> searchResults = new ArrayList<>();
    private ContactContract.ContactView view;
    private ContactFilter.ContactType contactType;
    /**
     * Used as a status threshold: relations whose getStatus() is below it are kept out of
     * contactCache and the external list.
     */
    private int pageSize = 100;
    /**
     * Relations with status 0; its size is what notifyCountChanged reports.
     */
    private List<ContactMember> pendingContacts = new ArrayList<>();
    private String keyword;

    /**
     * Start sequence for the next page request; 0 means the first page.
     */
    private long nextSequence = 0;
    /**
     * Sequence last sent; equal to nextSequence while that page is already requested, which makes
     * both next-page methods skip.
     */
    private long lastRequestedSequence = 0;
    /**
     * Last hasNext value from the repository; once false, the next-page methods send nothing more.
     */
    private boolean hasMore = true;
    /**
     * Set true once a collaborator list has been shown; memberListener ignores events until then,
     * and nothing here sets it back to false.
     */
    private boolean searching = false;
    /**
     * Set through setSearchMode; browse replies return early when it is true, search replies when
     * it is false.
     */
    private boolean searchMode;
    private ContactContract.ContactPresenter.CountListener callback;
    /**
     * Relations with status of at least pageSize, keyed by item id. Its being null means the cache
     * has not been built yet.
     */
    private Map<String,ContactMember> contactCache;

    public ContactPresenterImpl(ContactContract.ContactPresenter.CountListener callback) {
        this.callback = callback;
    }


    /**
     * Order matters: the services and contactRepository must exist before loadExternalContacts,
     * because fetchAllContacts(ContactsCallback) returns early while contactRepository is null.
     */
    public void initialize(Void savedInstanceState) {
        this.contactModel = new ContactsServiceImpl();
        this.contactModel.init(BoardRequestClient.getInstance(), this);
        this.localModel = new GroupsRequestImpl();
        contactRepository = BelrazoCore.getInstance().getCollaboratorManager();
        contactRepository.addContactListener(memberListener);

        loadExternalContacts();
    }

    /**
     * Reports the pending relation count, not the number of shown contacts.
     */
    private void notifyCountChanged() {
        int count = pendingContacts.size();
        if (callback != null) {
            callback.onCountChanged(count);
        }
    }

    /**
     * contactCache is cleared but left non-null, so a later fetchAllContacts(ContactsCallback)
     * skips rebuilding and hands back an empty list.
     */
    public void cleanup() {
        if(contactCache!=null) {
            contactCache.clear();
        }
        if (this.contactModel != null) {
            this.contactModel.cleanup();
            this.contactModel = null;
        }

        if (this.localModel != null) {
            this.localModel.cleanup();
            this.localModel = null;
        }

        if(contactRepository!=null) {
            contactRepository.removeContactListener(memberListener);
            contactRepository.setRelationListener(null);
        }
        callback = null;
    }

    public void attachView(ContactContract.ContactView view) {
        this.view = view;
        BelrazoCore.getInstance().getPresenceManager().addBatchListener(this);
        // The cast selects the ContactsCallback overload. With a null callback it only builds the
        // cache on first use, fetches presence for it and reports the pending count.
        fetchAllContacts((ContactsCallback) null);
    }

    public void detachView() {
        this.view = null;
        // Callbacks check view for null, so replies arriving after this are not shown.
        BelrazoCore.getInstance().getPresenceManager().removeBatchListener(this);
    }

    /**
     * Sends two repository searches with matching reply handling: one paged from sequence 0 and
     * one without a sequence argument. Each reply that is not dropped sets allMembers, the cursor
     * and hasMore, so the later reply wins. For type ALL the searches include pending contacts,
     * and collaborators are loaded once no page remains. contactRepository must already be set.
     */
    @Override
    public void fetchAllContacts(ContactFilter.ContactType type) {

        this.contactType = type;
        nextSequence = 0;
        lastRequestedSequence = 0;
        boolean includePending = this.contactType == ContactFilter.ContactType.ALL;
        if (view != null) {
            view.showProgress();
        }
        Log.d(TAG,"fetchAllContacts: start");
        contactRepository.search(includePending,nextSequence,new ContactManager.SearchCallback() {
            @Override
            public void onSearchResults(List<Contact> users, boolean hasNext, long nextStartSequence) {
                Log.d(TAG,"loadFirstPage: users = "+users.size() + " hasNext = "+hasNext + " nextStartSequence = "+nextStartSequence);

                // Replies arriving after the view entered search mode are ignored, so they do not
                // overwrite search results.
                if(searchMode) {
                    Log.d(TAG,"loadFirstPage : mIsSearchModel" + searchMode);
                    return;
                }

                // A null or empty reply leaves allMembers and the view as they are, but the cursor
                // below still advances.
                if(users!= null && !users.isEmpty()) {
                    allMembers = users;

                    if (view != null) {
                        view.hideProgress();
                        view.showContacts(users);
                        // update online/offline status for contacts
                        queryPresence(users);
                    }
                }

                nextSequence = nextStartSequence;
                hasMore = hasNext;
                // Once every ALL page is in, collaborators are shown after the contacts.
                if (contactType == ContactFilter.ContactType.ALL && !hasMore) {
                    loadCollaborators();
                }
            }

            @Override
            public void onSearchError(int resCode, String message) {

            }
        });
        contactRepository.search(includePending, new ContactManager.SearchCallback() {
            @Override
            public void onSearchResults(List<Contact> users, boolean hasNext, long nextStartSequence) {

                // Unlike the first reply handler, this one also hides the progress shown above
                // before returning.
                if(searchMode) {
                    Log.d(TAG,"retrieveCache : mIsSearchModel" + searchMode);
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                if(users!= null && !users.isEmpty()) {
                    Log.d(TAG,"fetchAllContacts: users = "+users.size());
                    allMembers = users;
                    if (view != null) {
                        view.hideProgress();
                        view.showContacts(users);
                        // update online/offline status for contacts
                        queryPresence(users);
                    }
                }


                nextSequence = nextStartSequence;
                hasMore = hasNext;
                if (contactType == ContactFilter.ContactType.ALL && !hasMore) {
                    loadCollaborators();
                }
            }

            @Override
            public void onSearchError(int resCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Refetches presence for allMembers and refreshes the view with that same list; does nothing
     * when nothing has been loaded.
     */
    public void syncContacts() {
        if(allMembers ==null || allMembers.isEmpty()) {
            return;
        }
        BelrazoCore.getInstance().getPresenceManager().fetchPresence(allMembers, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(final Void response) {
                Log.i(TAG, "query success");
                if (view != null) {
                    view.refreshContacts(allMembers);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "query: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
            }
        });

    }

    /**
     * Skips when no page remains or when the page at nextSequence was already requested. For
     * example, after a reply with nextStartSequence 200, the first call sends 200, and a second
     * call made before that reply returns early because lastRequestedSequence is 200.
     */
    @Override
    public void loadNextPage() {
        if (!hasMore || lastRequestedSequence==nextSequence) {
            // skip the request
            return;
        }
        Log.d(TAG,"loadNextPage: start");

        // Recorded before the request so that repeated triggers do not request this page twice.
        lastRequestedSequence = nextSequence;

        boolean includePending = contactType == ContactFilter.ContactType.ALL;
        contactRepository.search(includePending, nextSequence, new ContactManager.SearchCallback() {
            @Override
            public void onSearchResults(List<Contact> users, boolean hasNext, long nextStartSequence) {
                Log.d(TAG,"loadNextPage: users = "+users.size() + " hasNext = "+hasNext + " nextStartSequence = "+nextStartSequence);

                if(searchMode) {
                    Log.d(TAG,"loadNextPage : mIsSearchModel" + searchMode);
                    return;
                }

               if(users!= null && !users.isEmpty()) {
                   allMembers.addAll(users);
                   if (view != null) {
                       view.appendContacts(users);
                       // query the status for the new loading contact data
                       queryPresence(users);
                   }
               }

                nextSequence = nextStartSequence;
                hasMore = hasNext;
                if (contactType == ContactFilter.ContactType.ALL && !hasMore) {
                    loadCollaborators();
                }
            }

            @Override
            public void onSearchError(int resCode, String message) {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }


    /**
     * Reads the repository's collaborators synchronously, shows them, and keeps them as
     * searchResults. It also sets searching, so memberListener starts forwarding changes. Without
     * a view nothing happens and searching stays as it was.
     */
    private void loadCollaborators() {
        List<Contact> results = new ArrayList<>();
        if(contactRepository!=null && view!=null) {
            searching = true;
            results.addAll(contactRepository.getContacts());
            searchResults = results;
            view.showCollaborators(results);

            queryPresence(results);

        }
    }

    /**
     * Sets the type to EXTERNAL and shows the cached relations through the callback, which
     * fetchAllContacts runs synchronously. Collaborators are loaded after that whatever the type.
     */
    @Override
    public void loadExternalContacts() {
        contactType = ContactFilter.ContactType.EXTERNAL;
        if (view != null) {
            view.showProgress();
        }
        fetchAllContacts(new ContactsCallback() {
            public void onContactsLoaded(List<? extends Contact> contacts) {
                if (contactType == ContactFilter.ContactType.EXTERNAL) {
                    if (view != null) {
                        view.hideProgress();
                        view.showContacts(contacts);
                    }
                }

                loadCollaborators();
            }
        });
    }

    /**
     * On the first call builds contactCache from getRelations(). Deleted relations are dropped,
     * status-0 relations are added to pendingContacts, and relations below pageSize are dropped;
     * the rest are cached by item id. It then hands the cached values to the callback and fetches
     * presence for the kept relations. Later calls only hand the cached values over. Either way
     * the pending count is reported. For example, a status-0 relation counts as pending but, since
     * 0 is below 100, is not cached.
     */
    public void fetchAllContacts(final ContactsCallback callback) {
        if (contactRepository == null) {
            return;
        }

        if(contactCache == null) {

            contactCache = new HashMap<>();
            // Routes later relation changes to onCreated, onUpdated and onDeleted.
            contactRepository.setRelationListener(this);
            final List<ContactMember> relations = contactRepository.getRelations();
            Iterator<ContactMember> it = relations.iterator();
            while (it.hasNext()) {
                ContactMember relation = it.next();
                if (relation.isDeleted()) {
                    // Removing through the iterator leaves relations holding only the cached
                    // entries, which is the list the presence query below uses.
                    it.remove();
                    continue;
                }
                if (relation.getStatus() == 0) {
                    pendingContacts.add(relation);
                }
                if (relation.getStatus() < pageSize) {
                    it.remove();
                } else {
                    contactCache.put(relation.getItemId(),relation);
                }
            }

            if (callback != null) {
                callback.onContactsLoaded(new ArrayList<Contact>(contactCache.values()));
            }

            BelrazoCore.getInstance().getPresenceManager().fetchPresence(relations, new ApiBase.Callback<Void>() {
                @Override
                public void onCompleted(final Void response) {
                    Log.i(TAG, "query success");
                    if (view != null) {
                        view.refreshContacts(relations);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "query: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
                }
            });


            notifyCountChanged();
            // Returning here skips the second notifyCountChanged at the end.
            return;

        } else {
            if (callback != null) {
                callback.onContactsLoaded(new ArrayList<Contact>(contactCache.values()));
            }
        }


        notifyCountChanged();


    }

    @Override
    public void onContactsLoaded(List<SimpleContact> contacts) {

    }

    @Override
    public void onSimpleContactsUpdated(List<SimpleContact> contacts) {

    }

    @Override
    public void onSimpleContactsRemoved(List<SimpleContact> contacts) {

    }

    /**
     * Filters new relations the same way as the first cache build: deleted ones are skipped,
     * status 0 is counted as pending, and anything below pageSize is not shown. The rest are
     * cached, if the cache exists, and appended to the view only while the EXTERNAL type is
     * showing.
     */
    @Override
    public void onCreated(Collection<ContactMember> items) {
        List<ContactMember> contacts = new ArrayList<>();
        if (items != null) {
            for (ContactMember relation : items) {
                if (relation.isDeleted()) {
                    continue;
                }
                if (relation.getStatus() == 0) {
                    pendingContacts.add(relation);
                }
                if (relation.getStatus() < pageSize) {
                    continue;
                }
                contacts.add(relation);

                if(contactCache!=null) {
                    contactCache.put(relation.getItemId(),relation);
                }
            }
        }
        if (view != null && contactType == ContactFilter.ContactType.EXTERNAL) {
            view.appendContacts(contacts);
        }

        notifyCountChanged();
    }

    /**
     * Reconciles each changed relation. Deleted ones leave the cache and the pending list. Others
     * enter the cache on reaching pageSize, and join or leave the pending list as their status
     * becomes or stops being 0. For example, a relation going from status 0 to 150 is cached,
     * appended and removed from pending. contactCache must be non-null here, unlike in onCreated.
     */
    @Override
    public void onUpdated(Collection<ContactMember> items) {

        List<ContactMember> removeContacts = new ArrayList<>();
        List<ContactMember> addedContacts = new ArrayList<>();
        if (items != null) {
            for (ContactMember relation : items) {
                if (relation.isDeleted()) {
                    if(contactCache.containsKey(relation.getItemId())) {
                        removeContacts.add(relation);
                        contactCache.remove(relation.getItemId());
                    }
                    if (pendingContacts.contains(relation)) {
                        pendingContacts.remove(relation);
                    }
                } else {
                    if (!contactCache.containsKey(relation.getItemId()) && relation.getStatus() >= pageSize) {
                        addedContacts.add(relation);
                        contactCache.put(relation.getItemId(),relation);
                    }
                    if (!pendingContacts.contains(relation) && relation.getStatus() == 0) {
                        pendingContacts.add(relation);
                    } else if (pendingContacts.contains(relation) && relation.getStatus() != 0) {
                        pendingContacts.remove(relation);
                    }
                }
            }
        }
        if (view != null && contactType == ContactFilter.ContactType.EXTERNAL) {
            view.removeContacts(removeContacts);
            view.appendContacts(addedContacts);
        }
        notifyCountChanged();
    }

    /**
     * Removes each item from the cache and the pending list, and from the view whatever type is
     * showing. items must be non-null while a view is attached, since it is copied into the list
     * passed to the view.
     */
    @Override
    public void onDeleted(Collection<ContactMember> items) {
        if (items != null) {
            for (ContactMember relation : items) {
                if(contactCache!=null) {
                    contactCache.remove(relation.getItemId());
                }
                pendingContacts.remove(relation);
            }
        }

        if (view != null) {
            List<ContactMember> list = new ArrayList<>();
            list.addAll(items);
            view.removeContacts(list);
        }
        notifyCountChanged();
    }

    /**
     * Gathers every held contact (cached relations, allMembers, searchResults) into one working
     * list. For each status it sets that status on every contact whose user id matches and removes
     * the match from the list, so later statuses never revisit it. A user held as two objects, say
     * once in allMembers and once in searchResults, gets the status on both. The view is then
     * refreshed with null.
     */
    @Override
    public void onBatchPresenceUpdated(Collection<OutOfOfficeStatus.Status> statusList) {
        Log.i(TAG, "PresenceData: " + statusList);

        List<Contact> contactList = new ArrayList<>();

        if(contactCache!=null) {
            for (Iterator<ContactMember> iterator = new ArrayList<>(contactCache.values()).iterator(); iterator.hasNext(); ) {
                ContactMember contact = iterator.next();
                contactList.add(contact);
            }
        }

        if(allMembers!=null) {
            for (Iterator<Contact> iterator = allMembers.iterator();
                 iterator.hasNext(); ) {
                Contact contact = iterator.next();
                contactList.add(contact);
            }
        }

        if(searchResults!=null) {
            contactList.addAll(searchResults);
        }

        for (OutOfOfficeStatus.Status status : statusList) {
            for (Iterator<Contact> iterator = contactList.iterator(); iterator.hasNext(); ) {
                Contact contact = iterator.next();
                if(status.userId.equals(contact.getUserId())) {
                    contact.setPresenceStatus(status.status);
                    iterator.remove();
                }
            }
        }

        if(this.view!= null) {
            view.refreshContacts(null);
        }
    }

    /**
     * Fetches presence for the given contacts and refreshes only those contacts when it completes;
     * errors are only logged.
     */
    private void queryPresence(final List<Contact> contacts) {
        BelrazoCore.getInstance().getPresenceManager().fetchPresence(contacts, new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(final Void response) {
                Log.i(TAG, "query success");
                if (view != null) {
                    view.refreshContacts(contacts);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "query: errorCode={}, message={}", Integer.valueOf(errorCode), errorMsg);
            }
        });
    }

    /**
     * Records the keyword and type that replies are checked against, and resets the cursor.
     * EXTERNAL searches relations synchronously, shows them, queries their presence and then shows
     * the matching collaborators. Other types run a paged repository search whose reply is dropped
     * if search mode was left or the keyword or type changed meanwhile.
     */
    @Override
    public void searchContacts(final String searchKeyword, final ContactFilter.ContactType type) {
        Log.d(TAG,"search: start keyword =" + searchKeyword + " type = " + type);

        this.contactType = type;
        keyword = searchKeyword;
        if(contactRepository!=null) {
            nextSequence = 0;
            lastRequestedSequence = 0;
            if (type == ContactFilter.ContactType.EXTERNAL) {
                List<ContactMember> contacts = contactRepository.searchRelations(searchKeyword);
                if (view != null) {
                    view.hideProgress();
                    view.showContacts(contacts);

                    List<Contact> tmp = new ArrayList<>();
                    for(ContactMember contact: contacts) {
                        // Presence is queried on new Contact objects built from each relation's
                        // object id and item id, and these are the objects refreshContacts later
                        // receives.
                        tmp.add(new Contact(contact.getObjectId(),contact.getItemId()));
                    }
                    queryPresence(tmp);
                }


                loadSearchCollaborators(searchKeyword);
            } else {

                if (view != null) {
                    view.showProgress();
                }

                boolean includePending = type == ContactFilter.ContactType.ALL;

                contactRepository.search(searchKeyword,includePending, nextSequence, new ContactManager.SearchCallback() {
                    @Override
                    public void onSearchResults(List<Contact> users, boolean hasNext, long nextStartSequence) {
                        // Search replies need search mode on, the reverse of the browse replies.
                        if (!searchMode) {
                            Log.d(TAG,"search : mIsSearchModel" + searchMode);
                            if (view != null) {
                                view.hideProgress();
                            }
                            return;
                        }

                        // drop results of an outdated keyword or type
                        if(!TextUtils.equals(keyword,searchKeyword) || contactType != type ) {
                            Log.d(TAG,"search : mKeyword + " + keyword + " mCurrentType = " + String.valueOf(contactType));
                            if (view != null) {
                                view.hideProgress();
                            }
                            return;
                        }

                        if(view!=null) {

                            view.hideProgress();
                            view.showContacts(users);
                            queryPresence(users);
                        }
                        // The cursor moves only for replies that pass both checks, so
                        // loadSearchNextPage continues the current keyword.
                        nextSequence = nextStartSequence;
                        hasMore = hasNext;

                        if (contactType == ContactFilter.ContactType.ALL && !hasMore) {
                            loadSearchCollaborators(searchKeyword);
                        }
                    }

                    @Override
                    public void onSearchError(int resCode, String message) {
                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Search counterpart of loadCollaborators: shows the collaborators matching the keyword, keeps
     * them in searchResults and sets searching.
     */
    private void loadSearchCollaborators(String searchKeyword) {
        List<Contact> results = new ArrayList<>();
        Log.d(TAG,"loadSearchCollaborators: start keyword =" + searchKeyword);
        if(contactRepository!=null && view!=null) {
            searching = true;
            results.addAll(contactRepository.searchContacts(searchKeyword));

            searchResults = results;
            view.showCollaborators(results);

            queryPresence(results);
        }
    }

    @Override
    public void loadSearchNextPage(final String searchKeyword ) {
        if (!hasMore || lastRequestedSequence==nextSequence) {
            // skip the request
            return;
        }

        Log.d(TAG,"loadSearchNextPage: start keyword = " + searchKeyword);

        lastRequestedSequence = nextSequence;
        keyword = searchKeyword;
        final ContactFilter.ContactType type = contactType;

        boolean includePending = contactType == ContactFilter.ContactType.ALL;
        contactRepository.search(searchKeyword,includePending, nextSequence, new ContactManager.SearchCallback() {
            @Override
            public void onSearchResults(List<Contact> users, boolean hasNext, long nextStartSequence) {
                Log.d(TAG,"loadSearchNextPage: users = "+users.size() + " hasNext = "+hasNext + " nextStartSequence = "+nextStartSequence);

                if (!searchMode) {
                    Log.d(TAG,"loadSearchNextPage : mIsSearchModel" + searchMode);
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                // drop results of an outdated keyword or type
                if(!TextUtils.equals(keyword,searchKeyword) || contactType != type ) {
                    Log.d(TAG,"loadSearchNextPage : mKeyword + " + keyword + " mCurrentType = " + String.valueOf(contactType));
                    if (view != null) {
                        view.hideProgress();
                    }
                    return;
                }

                // An empty page leaves the view as it is, but the cursor still advances below.
                if(users!= null && !users.isEmpty() && view!=null) {

                    view.appendContacts(users);
                    queryPresence(users);
                }

                nextSequence = nextStartSequence;
                hasMore = hasNext;

                if (contactType == ContactFilter.ContactType.ALL && !hasMore) {
                    loadSearchCollaborators(searchKeyword);
                }
            }

            @Override
            public void onSearchError(int resCode, String message) {

            }
        });

    }

    @Override
    public void setSearchMode(boolean isSearchMode) {
        searchMode = isSearchMode;
    }

    /**
     * Lets fetchAllContacts hand the cached relations to its caller synchronously.
     */
    private interface ContactsCallback {
        void onContactsLoaded(List<? extends Contact> contacts);
    }

    /**
     * Forwards collaborator changes only while a view is attached and after a collaborator list
     * has been shown. Created items are added to searchResults and shown, updates make the view
     * clear members with null, and deletions are dropped from searchResults and the view.
     */
    SubscriptionListener<Contact> memberListener = new SubscriptionListener<Contact>() {

        @Override
        public void onCreated(Collection<Contact> items) {
            if (view == null) {
                return;
            }

            if (searching) {
                List<Contact> users = new ArrayList<Contact>();
                users.addAll(items);

                if(searchResults!=null) {
                    searchResults.addAll(items);
                }

                view.addMembers(users);
            }
        }

        @Override
        public void onUpdated(Collection<Contact> items) {
            if (view == null) {
                return;
            }

            if (searching) {
                view.clearMembers(null);
            }
        }

        @Override
        public void onDeleted(Collection<Contact> items) {
            if (view == null) {
                return;
            }

            if (searching) {
                List<Contact> users = new ArrayList<Contact>();
                users.addAll(items);

                // Removed items are dropped from searchResults as well as from the view.
                if (null != searchResults) {
                    searchResults.removeAll(items);
                }

                view.removeMembers(users);

            }
        }

    };

}
