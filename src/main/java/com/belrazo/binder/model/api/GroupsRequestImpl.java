package com.belrazo.binder.model.api;

import com.belrazo.binder.model.BoardRequestClient;
import com.belrazo.binder.model.entity.SequencedItem;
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
    private boolean closed;

    @Override
    public void init(String groupId) {
        this.groupId = groupId;
        closed = false;
    }

    /** start is the sequence to search after (0 from the first); size caps the page. */
    @Override
    public void retrieveGroups(String groupId, String keyword, int start, int size, final Callback<List<SequencedItem>> callback) {
        final String org = groupId != null ? groupId : this.groupId != null ? this.groupId
                : ProfileInteractorImpl.getInstance().getOrgId();
        Request req = new Request("SEARCH_ORG_MEMBER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(org);
        req.addParam("keyword", keyword == null ? "" : keyword);
        req.addParam("start", (long) start);
        req.addParam("limit", size);
        BoardRequestClient.getSdk().send(req, (response, id) -> {
            if (closed || callback == null) {
                return;
            }
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            List<SequencedItem> items = new ArrayList<>();
            List<PasswordPolicy> users = response.getContent() == null ? null : response.getContent().getList("group_users");
            if (users != null) {
                for (PasswordPolicy user : users) {
                    items.add(new SequencedItem(org, user.getString("id")));
                }
            }
            callback.onCompleted(items);
        });
    }

    /** Results of searches still on their way are dropped. */
    @Override
    public void cleanup() {
        closed = true;
    }
}
