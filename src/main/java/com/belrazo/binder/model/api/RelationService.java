package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.ContactMember;
import com.belrazo.isdk.Sdk;

import java.util.Collection;
import java.util.List;

/**
 * The current user's relations (clients and advisors): listing with live changes, inviting by
 * email or QR token, and confirming.
 */
public interface RelationService extends ApiBase {

    interface RelationListener {
        void onRelationsAdded(List<ContactMember> relations);

        void onRelationsUpdated(List<ContactMember> relations);

        void onRelationsRemoved(List<ContactMember> relations);
    }

    void init(Sdk sdk, RelationListener listener);

    void retrieveRelations(Callback<Collection<ContactMember>> callback);

    void createRelation(String firstName, String lastName, String email, String id, Callback<ContactMember> callback);

    void createRelationByQrToken(String qrToken, Callback<ContactMember> callback);

    void confirmRelation(ContactMember relation, Callback<String> callback);

    void release();
}
