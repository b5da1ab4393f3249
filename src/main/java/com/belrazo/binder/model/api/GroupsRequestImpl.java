/*
 * Searches a group's members a page at a time, sending one request per call and turning each
 * returned user into an item keyed by the searched group and the user's id. The group comes from
 * the argument, else from init, else from the current user's org. queryUser runs the same search
 * with clients included and picks the first email match. cleanup mutes answers still outstanding
 * until init runs again.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.isdk.Sdk;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Searches a group's members with SEARCH_ORG_MEMBER; results are the group's member items.
 */
public class GroupsRequestImpl implements GroupsRequest {
    private String groupId;
    /**
     * Set by cleanup and cleared by init; while it is set, answers are dropped before they reach
     * the callback.
     */
    private boolean closed;

    @Override
    public void init(String groupId) {
        this.groupId = groupId;
        closed = false;
    }

    /** start is the sequence to search after (0 from the first); size caps the page. */
    @Override
    public void retrieveGroups(String groupId, String keyword, int start, int size, final Callback<List<SequencedItem>> callback) {
        searchMembers(groupId, keyword, start, size, false, callback);
    }

    /** With withClients, the group's clients are searched too. */
    private void searchMembers(String groupId, String keyword, int start, int size, boolean withClients,
                               final Callback<List<SequencedItem>> callback) {
        // For example, retrieveGroups(null, ...) after init("g1") searches g1; with neither set,
        // it searches the current user's org.
        final String org = groupId != null ? groupId : this.groupId != null ? this.groupId
                : ProfileInteractorImpl.getInstance().getOrgId();
        Request req = new Request("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(org);
        // A null keyword is sent as an empty string.
        req.addParam("keyword", keyword == null ? "" : keyword);
        req.addParam("start", (long) start);
        req.addParam("limit", size);
        req.addParam("include_relation_user", withClients);
        final Sdk.ResponseHandler reply = ApiBase.reply(callback, response -> {
            List<SequencedItem> items = new ArrayList<>();
            for (PasswordPolicy user : ApiBase.items(response, "group_users")) {
                items.add(new SequencedItem(org, user.getString("id")));
            }
            return items;
        });
        BoardRequestClient.getSdk().send(req, (response, id) -> {
            if (!closed) {
                reply.onResponse(response, id);
            }
        });
    }

    @Override
    public void queryUser(final String email, final Callback<SequencedItem> callback) {
        // Only the first 100 results are checked, so a match beyond them is reported as null.
        searchMembers(null, email, 0, 100, true, new Callback<List<SequencedItem>>() {
            @Override
            public void onCompleted(List<SequencedItem> members) {
                SequencedItem found = null;
                for (SequencedItem member : members) {
                    if (email.trim().equalsIgnoreCase(member.getEmail())) {
                        found = member;
                        break;
                    }
                }
                callback.onCompleted(found);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    /** Results of searches still on their way are dropped. */
    @Override
    public void cleanup() {
        closed = true;
    }
}
