/*
 * Turns relations fetched from a RelationService into two lists for the attached view: disabled
 * entries are dropped and the rest are sorted by status. The presenter registers itself as the
 * service's listener in initialize, so change callbacks and attachView share one load path;
 * cleanup releases the service and ends that path.
 */
package com.belrazo.mepsdk.contacts;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.api.ApiBase;
import com.belrazo.binder.model.api.RelationManager;
import com.belrazo.binder.model.api.RelationService;
import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.log.Logger;
import com.belrazo.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Splits relations into pending and init lists for InvitationsView. Any add, update or removal reloads both
 * lists in full.
 */
public class InvitationPresenter
    implements RelationService.RelationListener, ContactsContract.Presenter {

    private static final String TAG = "InvitationPresenter";
    private static Logger LOG = LoggerFactory.getLogger(InvitationPresenter.class);

    private ContactsContract.InvitationsView view;
    private RelationService dataSource;

    /**
     * Both lists are cleared at the start of each load and refilled in the callback; the same
     * instances are passed to the view, whose adapters copy them.
     */
    private List<ContactMember> pendingItems = new ArrayList<>();
    private List<ContactMember> initItems = new ArrayList<>();

    public InvitationPresenter() {

    }

    @Override
    public void initialize(Void savedInstanceState) {
        // initialize must run before attachView. Without a data source, loadInvitations does nothing
        // and the view gets no lists.
        dataSource = new RelationManager();
        dataSource.init(BoardRequestClient.getInstance(), this);
    }

    @Override
    public void cleanup() {
        // After cleanup, dataSource is null, so relation callbacks no longer trigger a load.
        if (dataSource != null) {
            dataSource.release();
            dataSource = null;
        }
        pendingItems.clear();
        initItems.clear();
    }

    @Override
    public void attachView(ContactsContract.InvitationsView view) {
        this.view = view;
        loadInvitations();
    }

    private void loadInvitations() {
        pendingItems.clear();
        initItems.clear();
        if (dataSource != null) {
            // Results arrive through this callback, so the view receives nothing until onCompleted
            // runs, and the lists stay empty in between.
            dataSource.retrieveRelations(new ApiBase.Callback() {
                @Override
                public void onCompleted(Object object) {
                    handleRelations((Collection) object);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {

                }

                public void handleRelations(Collection<ContactMember> relations) {
                    // Works on a copy so disabled entries can be removed without touching the
                    // collection the service handed back.
                    List<ContactMember> accepts = new ArrayList<>(relations);
                    Iterator iter = accepts.iterator();
                    while (iter.hasNext()) {
                        if (((ContactMember) iter.next()).isDisabled())
                            iter.remove();
                    }
                    // For example, relations A (status 100), B (status 0, disabled), C (status 0)
                    // and D (status 5) yield pending [A] and init [C]: B was removed above and D
                    // matches neither status.
                    for (ContactMember contact : accepts) {
                        if (contact.getStatus() == 100) {
                            pendingItems.add(contact);
                        } else if (contact.getStatus() == 0) {
                            initItems.add(contact);
                        }
                    }
                    // Both lists are pushed together, pending first, and only when a view is
                    // attached.
                    if (view != null) {
                        view.showPendingInvitations(pendingItems);
                        view.showInitInvitations(initItems);
                    }
                }
            });
        }
    }

    @Override
    public void onRelationsAdded(List<ContactMember> contacts) {
        loadInvitations();
    }

    @Override
    public void onRelationsUpdated(List<ContactMember> contacts) {
        loadInvitations();
    }

    @Override
    public void onRelationsRemoved(List<ContactMember> contacts) {
        loadInvitations();
    }

    public void onRelationsRefreshed() {

    }

}
