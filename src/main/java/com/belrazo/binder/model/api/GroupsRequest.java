package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.SequencedItem;

import java.util.List;

/**
 * The members of a group (an org), searched by keyword a page at a time.
 */
public interface GroupsRequest extends ApiBase {

    /** The group to search; null for the current user's org. */
    void init(String groupId);

    void retrieveGroups(String groupId, String keyword, int start, int size, Callback<List<SequencedItem>> callback);

    /** The group's member (or client) with this email (in any case), or null when it has none. */
    void queryUser(String email, Callback<SequencedItem> callback);

    void cleanup();
}
