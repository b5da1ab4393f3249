/*
 * Declares loading teams either once or as a subscription, and finding a team member as a Contact
 * by phone number or email. TeamListener receives team changes in separate added, updated and
 * removed batches.
 */
package com.belrazo.binder.model.api;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Team;

import java.util.Collection;

/**
 * Interface for get the Team contact info
 */
public interface TeamService extends ApiBase {

    void subscribeTeams(Callback<Collection<Team>> callback);

    Contact findMemberByPhone(String phone);

    Contact findMemberByEmail(String email);

    void retrieveTeams(Callback<Collection<Team>> callback);

    void release();

    /**
     * Team listener
     */
    interface TeamListener {

        void onTeamsAdded(Collection<Team> teams);

        void onTeamsUpdated(Collection<Team> teams);

        void onTeamsRemoved(Collection<Team> teams);
    }
}
