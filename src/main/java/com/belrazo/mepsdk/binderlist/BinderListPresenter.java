/*
 * Keeps the team list: the relation binders, each mapped by board id to the contact whose presence
 * it shows. init must run before attachView, which shows progress and fetches binders. The fetch
 * result is filtered to relation binders, with inactive ones dropped when hideInactiveRelations is
 * on, and then the relation contacts are retrieved. Each binder is then mapped to a contact: an
 * inactive binder to its partner member, an active one to the relation with the same user id.
 * Presence is queried for all of them, and the full list goes to the view. Later binder, relation
 * and presence events update binders, relations and presenceMap and push the changes to the view.
 */
package com.belrazo.mepsdk.binderlist;

import android.text.TextUtils;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.BinderEvents;
import com.belrazo.binder.model.api.BinderRepositoryImpl;
import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.api.RelationService;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.BinderNameFormatter;
import com.belrazo.core.BelrazoCore;
import com.belrazo.core.PresenceManager;
import com.belrazo.mepsdk.MeetSdkConfig;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listens to three sources (binder events, relation changes, batch presence) and serves the team
 * view; the view can be null at any moment, so every view call here is guarded.
 */
public class BinderListPresenter implements BinderEvents.BinderEventListener, RelationService.RelationListener, PresenceManager.BatchPresenceListener, TeamContract.TeamPresenter {

    private static final String TAG = "BinderListPresenter";
    private BinderEvents binderModel;
    // all team binders
    private List<UserBinder> binders = new ArrayList<>();
    // all relations
    private List<ContactMember> relations = new ArrayList<>();
    // binder presence
    private Map<String, Contact> presenceMap = new HashMap<>();
    private PresenceManager presenceManager;

    private RelationService relationModel;
    private TeamContract.TeamView view;

    /**
     * Must run before attachView, which calls fetchBinders on binderModel. The batch presence
     * listener is added in attachView, not here.
     */
    @Override
    public void init(Void param) {
        binderModel = new BinderRepositoryImpl();
        binderModel.addListener(this);
        presenceManager = BelrazoCore.getInstance().getPresenceManager();

        relationModel = new RelationManager();
        relationModel.init(BoardRequestClient.getInstance(), this);

    }

    /**
     * Both models are released and nulled, so a second call skips them. presenceManager is kept,
     * so removeBatchListener runs again on a repeated call. After this, subscribeRelation returns
     * early.
     */
    @Override
    public void release() {
        if (binderModel != null) {
            binderModel.release();
            binderModel = null;
        }
        if (presenceManager != null) {
            presenceManager.removeBatchListener(this);
        }

        if (relationModel != null) {
            relationModel.release();
            relationModel = null;
        }
    }

    /**
     * Each attach starts a fresh fetch, whose result replaces the binder list in
     * handleRetrieveListResponse.
     */
    @Override
    public void attachView(TeamContract.TeamView view) {
        this.view = view;
        if (this.view != null) {
            // Progress is hidden once the first full member list is shown, when no relation
            // binders are found, or when loading binders fails.
            this.view.showProgress();
        }
        ApiBase.Callback callback = new ApiCallbackBinders();
        binderModel.fetchBinders(true, callback);
        if (presenceManager != null) {
            presenceManager.addBatchListener(this);
        }
    }

    /**
     * Only drops the view. Models and listeners stay active, so events keep updating binders and
     * presenceMap while view calls are skipped.
     */
    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Non-relation binders are ignored. The kept ones are appended to binders without a duplicate
     * check, then mapped and shown through handleRelationAdd.
     */
    @Override
    public void onUserBindersCreated(List<UserBinder> binders) {
        Log.i(TAG, "onUserBindersCreated: " + binders);

        List<UserBinder> createdBinders = new ArrayList<UserBinder>();
        for (UserBinder ub : binders) {
            if (ub.isRelation()) {
                if (!MeetSdkConfig.hideInactiveRelations() || !ub.isInactive()) {
                    createdBinders.add(ub);
                    this.binders.add(ub);
                }
            }
        }

        // A null relation list selects the binder branch of handleRelationAdd.
        handleRelationAdd(createdBinders, null);
    }

    /**
     * Sorts each incoming binder into removed, newly added or partner-changed, then notifies the
     * view. New ones go through handleRelationAdd, removed ones to removeItems, and the event's
     * list to updateItems, after a presence query when any partner changed.
     */
    @Override
    public void onUserBindersUpdated(final List<UserBinder> binders) {
        Log.i(TAG, "onUserBindersUpdated: " + binders);

        List<UserBinder> deletedBinders = new ArrayList<>();
        List<UserBinder> updatedRelations = new ArrayList<>();
        List<UserBinder> createdBinders = new ArrayList<>();

        for (UserBinder ub : binders) {
            if (!ub.isRelation() && this.binders.contains(ub)) { // change to a normal binder?
                deletedBinders.add(ub); // remove from team list
                this.binders.remove(ub);
                this.presenceMap.remove(ub.getBoardId());

            }
            if (ub.isRelation()) {
                // A hidden inactive relation leaves the list if it was there and is otherwise
                // ignored; continue skips the partner checks.
                if (MeetSdkConfig.hideInactiveRelations() && ub.isInactive()) {
                    if (this.binders.contains(ub)) {
                        deletedBinders.add(ub); // remove from the team list
                        this.binders.remove(ub);
                        this.presenceMap.remove(ub.getBoardId());
                    }
                    continue;
                }
                // A relation binder not yet known is treated as created, and its mapping is done
                // later in handleRelationAdd.
                if (!this.binders.contains(ub)) {
                    this.binders.add(ub);
                    createdBinders.add(ub);
                    continue;
                }

                // Same partner rule as everywhere else here: an inactive binder prefers
                // BinderNameFormatter.getPartner and falls back to the current member.
                Member partner = null;
                if (ub.isInactive()) {
                    partner = BinderNameFormatter.getPartner(ub);
                    if (partner == null) {
                        partner = ub.getCurrentMember();
                    }
                } else {
                    partner = ub.getCurrentMember();
                }

                Contact contact = this.presenceMap.get(ub.getBoardId());
                // An entry that is a ContactMember with relation type 0 is replaced by the partner
                // member directly, and the binder is not queued for a presence query.
                if (contact != null && contact instanceof ContactMember) {
                    int type = ((ContactMember) contact).getRelationType();
                    if (type == 0) {
                        this.presenceMap.put(ub.getBoardId(), partner);
                        continue;
                    }
                }
                // A binder with no entry is left unmapped here. When the mapped user differs from
                // the partner, the entry is replaced by the relation carrying the partner's user
                // id, and only then is the binder queued; with no such relation the binder stays
                // without an entry.
                if (contact != null && !TextUtils.equals(partner.getUserId(), contact.getUserId())) { // partner changed?
                    this.presenceMap.remove(ub.getBoardId());
                    // search from relation list
                    for (ContactMember r : this.relations) {
                        if (TextUtils.equals(partner.getUserId(), r.getUserId())) {
                            this.presenceMap.put(ub.getBoardId(), r);
                            updatedRelations.add(ub);
                            break;
                        }
                    }
                }
            }
        }
        if (!createdBinders.isEmpty()) {
            handleRelationAdd(createdBinders, null);
        }
        if (deletedBinders != null && !deletedBinders.isEmpty() && view != null) {
            view.removeItems(deletedBinders);
        }

        if (updatedRelations != null && !updatedRelations.isEmpty()) {
            // Both outcomes refresh the view, so a failed query still shows the changes. Inside
            // the callback, binders is the event's parameter list, not the field.
            queryPresence(updatedRelations,new Callback(){

                @Override
                public void onSuccess() {
                    if(view != null) {
                        view.updateItems(binders);
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    if(view != null) {
                        view.updateItems(binders);
                    }
                }
            });
        } else {
            if(view != null) {
                view.updateItems(binders);
            }
        }
    }

    /**
     * Only relation binders are removed. removeItems is called even when nothing was removed.
     */
    @Override
    public void onUserBindersDeleted(List<UserBinder> binders) {
        Log.i(TAG, "onUserBindersDeleted: " + binders);
        List<UserBinder> deletedBinders = new ArrayList<>();
        for(UserBinder userBinder:binders){
            if(userBinder.isRelation()){
                deletedBinders.add(userBinder);
                this.binders.remove(userBinder);
                this.presenceMap.remove(userBinder.getBoardId());
            }
        }
        if (view != null) {
            view.removeItems(deletedBinders);
        }
    }

    /**
     * Binders take precedence: when createdBinders is non-null, createdRelations is ignored. For
     * example, relations A and B arriving with active binders X (partner A) and Y (partner B) map
     * X to A and Y to B. Both are then queried and shown once.
     */
    private void handleRelationAdd(final List<UserBinder> createdBinders, final List<ContactMember> createdRelations) {
        Log.i(TAG, "handleRelationAdd binders: " + createdBinders + " - relations: " + createdRelations);
        if (createdBinders != null) {
            for (UserBinder userBinder : createdBinders) {
                if (userBinder.isInactive()) {
                    Member partner = BinderNameFormatter.getPartner(userBinder);
                    if (partner == null) {
                        partner = userBinder.getCurrentMember();
                    }
                    presenceMap.put(userBinder.getBoardId(), partner);
                } else {
                    Member partner = userBinder.getCurrentMember();
                    // An active binder whose partner has no relation yet gets no entry;
                    // onRelationsAdded maps it when that relation arrives.
                    for (ContactMember relation: relations) {
                        if (TextUtils.equals(partner.getUserId(), relation.getUserId())) {
                            presenceMap.put(userBinder.getBoardId(), relation);
                            break;
                        }
                    }
                }
            }
            if (!createdBinders.isEmpty()) {
                // Every created binder is shown, mapped or not, and presence failure only leaves
                // statuses as they were.
                queryPresence(createdBinders, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (view != null) {
                            view.showItems(createdBinders);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        if (view != null) {
                            view.showItems(createdBinders);
                        }
                    }
                });
            }
        } else if (createdRelations != null) {
           List<UserBinder> updatedBinders = new ArrayList<>();
           for (ContactMember relation: createdRelations) {
               // Inactive binders are re-mapped to their partner on every relation pass but never
               // collected. An active binder stops the scan for that relation at its first match.
               for (UserBinder binder: binders) {
                   Member partner = null;
                   if (binder.isInactive()) {
                       partner = BinderNameFormatter.getPartner(binder);
                       if (partner == null) {
                           partner = binder.getCurrentMember();
                       }
                       presenceMap.put(binder.getBoardId(), partner);
                   } else {
                       partner = binder.getCurrentMember();
                       if (TextUtils.equals(partner.getUserId(), relation.getUserId())) {
                           presenceMap.put(binder.getBoardId(), relation);
                           if (!updatedBinders.contains(binder)) {
                               updatedBinders.add(binder);
                           }
                           break;
                       }
                   }
               }
           }
           if (!updatedBinders.isEmpty()) {
               queryPresence(updatedBinders, new Callback() {
                   @Override
                   public void onSuccess() {
                       if (view != null) {
                           view.showItems(updatedBinders);
                       }
                   }

                   @Override
                   public void onFailure(int errorCode, String msg) {
                       if (view != null) {
                           view.showItems(updatedBinders);
                       }
                   }
               });
           }
        }
    }

    /**
     * A null or empty fetch only hides progress and keeps the previous binder list. Otherwise the
     * list is rebuilt with the same filter as onUserBindersCreated, and display waits for the
     * relation fetch.
     */
    private void handleRetrieveListResponse(final List<UserBinder> binders) {
        Log.i(TAG, "handleRetrieveListResponse binders: " + binders);
        if (binders == null || binders.isEmpty()) {
            if (view != null) {
                view.hideProgress();
            }
            return;
        }

        this.binders.clear();
        for (UserBinder ub : binders) {
            if (ub.isRelation()) {
                if (!MeetSdkConfig.hideInactiveRelations() || !ub.isInactive()) {
                    this.binders.add(ub);
                }
            }
        }

        // presenceMap is not cleared; handleRelationDataChange overwrites the entries of current
        // binders.
        subscribeRelation();
     }

    /**
     * Gathers the mapped contact of each given binder, skipping unmapped ones, and fetches their
     * presence even when the list is empty. The API result is turned into onSuccess or onFailure,
     * and a null callback is allowed.
     */
    private void queryPresence(List<UserBinder> binders, final Callback callback) {
        Log.d(TAG, "queryPresence binders: " + binders);
        List<Contact> contacts = new ArrayList<>();
        for (UserBinder userBinder : binders) {
            Contact contact = presenceMap.get(userBinder.getBoardId());
            if (contact != null) {
                contacts.add(contact);
            }
        }

        ApiBase.Callback<Void> presenceQueriedCallback = new ApiBase.Callback<Void>() {
            @Override
            public void onCompleted(Void arg) {
                Log.d(TAG, "query presence status successfully.");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                Log.d(TAG, "query presence status failed, code={}, msg={}", errorCode, msg);
                if (callback != null) {
                    callback.onFailure(errorCode, msg);
                }
            }
        };

        presenceManager.fetchPresence(contacts, presenceQueriedCallback);
    }

    /**
     * Writes pushed statuses onto the contacts mapped for current binders, matched by user id. A
     * matched contact leaves the working list, so it takes the first status in the batch with its
     * user id, and later ones skip it.
     */
    @Override
    public void onBatchPresenceUpdated(Collection<OutOfOfficeStatus.Status> presenceDataList) {
        Log.i(TAG, "PresenceData: " + presenceDataList);
        List<Contact> contacts = new ArrayList<>();
        for (UserBinder binder: binders) {
            Contact contact = presenceMap.get(binder.getBoardId());
            if (contact != null) {
                contacts.add(contact);
            }
        }

        for (OutOfOfficeStatus.Status data : presenceDataList) {
            Iterator<Contact> iterator = contacts.iterator();
            while (iterator.hasNext()) {
                Contact contact = iterator.next();
                if (data.userId.equals(contact.getUserId())) {
                    contact.setPresenceStatus(data.status);
                    iterator.remove();
                }
            }
        }
        if (view != null) {
            // No list is passed, since the statuses were written in place on the mapped contacts
            // rather than on the binders.
            view.updateItems(null);
        }
    }

    /**
     * Returns silently once release has nulled relationModel. On success the relation list is
     * replaced by a copy of the result.
     */
    private void subscribeRelation() {
        Log.i(TAG, "subscribeRelation");
        if (relationModel == null) {
            return;
        }

        ApiBase.Callback<Collection<ContactMember>> loadRelationCallback = new ApiBase.Callback<Collection<ContactMember>>() {
                @Override
                public void onCompleted(Collection<ContactMember> contacts) {
                    relations = new ArrayList<ContactMember>(contacts);
                    handleRelationDataChange();
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Logged; the binders are still shown with the relations already known.
                    Log.e(TAG, "fetchRelationContacts: errorCode={}, message={}", errorCode, message);
                    handleRelationDataChange();
                }
        };
        relationModel.retrieveRelations(loadRelationCallback);
    }

    /**
     * Maps every binder, queries presence for all of them, then hides progress and shows the full
     * list whichever way the query ends. For example, an active binder whose current member has
     * user id u1 maps to the relation with user id u1; with no such relation it keeps any earlier
     * entry.
     */
    private void handleRelationDataChange() {
        Log.i(TAG, "handleRelationDataChange");
        if (binders == null || binders.isEmpty()) {
            if (view != null) {
                view.hideProgress();
            }
            return;
        }

        for (UserBinder userBinder : binders) {
            Member partner = null;
            if (userBinder.isInactive()) {
                partner = BinderNameFormatter.getPartner(userBinder);
                if (partner == null) {
                    partner = userBinder.getCurrentMember();
                }
                presenceMap.put(userBinder.getBoardId(), partner);
            } else {
                partner = userBinder.getCurrentMember();
                for (ContactMember relation : relations) {
                    if (TextUtils.equals(partner.getUserId(), relation.getUserId())) {
                        presenceMap.put(userBinder.getBoardId(), relation);
                        break;
                    }
                }
            }
        }

        queryPresence(binders, new Callback(){

            @Override
            public void onSuccess() {
                if (view != null) {
                    view.hideProgress();
                    view.showMembers(binders, presenceMap);
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                if (view != null) {
                    view.hideProgress();
                    view.showMembers(binders, presenceMap);
                }
            }
        });
    }

    /**
     * Appended without a duplicate check, then matched against the existing binders.
     */
    @Override
    public void onRelationsAdded(List<ContactMember> relations) {
        Log.i(TAG, "onRelationsCreated: " + relations);

        this.relations.addAll(relations);
        handleRelationAdd(null, relations);
    }

    /**
     * Only refreshes the view; relations and presenceMap are left unchanged.
     */
    @Override
    public void onRelationsUpdated(List<ContactMember> relations) {
        Log.i(TAG, "onRelationsUpdated: " + relations);

        if (view != null) {
            view.updateItems(null);
        }
    }

    /**
     * Only the relation list shrinks; presenceMap and the view are not touched.
     */
    @Override
    public void onRelationsRemoved(List<ContactMember> relations) {
        Log.i(TAG, "onRelationsDeleted: " + relations);

        this.relations.removeAll(relations);
    }

    /**
     * On success the fetched collection is copied into a list for handleRetrieveListResponse. On
     * error only progress is hidden and binders stays as it was.
     */
    private class ApiCallbackBinders implements ApiBase.Callback<Collection<UserBinder>> {

        @Override
        public void onCompleted(Collection<UserBinder> binders) {
            ArrayList<UserBinder> list = new ArrayList<UserBinder>(binders);
            handleRetrieveListResponse(list);
        }

        @Override
        public void onError(int errorCode, String message) {
            if(view != null) {
                view.hideProgress();
            }
        }
    }

    /**
     * Every caller in this class handles both outcomes the same way, so a presence failure never
     * blocks display.
     */
    interface Callback {
        void onSuccess();
        void onFailure(int errorCode, String msg);
    }
}
