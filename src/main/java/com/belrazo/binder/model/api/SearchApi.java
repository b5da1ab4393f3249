/*
 * Declares keyword searches over contacts, groups, binders and teams, each delivering a list
 * through an ApiBase callback. Only the binder search takes a start index, a size and a
 * need_all_boards flag.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.SequencedItem;
import com.belrazo.binder.model.entity.SimpleContact;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface SearchApi extends ApiBase {
    void searchContacts(String keyword, Callback<List<SimpleContact>> callback);

    void searchGroups(String keyword, Callback<List<SequencedItem>> callback);

    void searchBinders(String keyword, int from_index, int size, boolean need_all_boards, Callback<List<UserBinder>> callback);

    void searchTeams(String keyword, Callback<List<Team>> callback);
}
