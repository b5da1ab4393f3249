package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A team of an org (type 10); its members are items of the team's own object.
 */
public class Team extends Contact {

    public Team() {
        super();
    }

    public Team(String key, String id) {
        super(key, id);
    }

    /** Reads the team from its org's object. */
    public void setOrgId(String orgId) {
        setObjectId(orgId);
    }

    public String getTeamId() {
        return id;
    }

    public int getMemberCount() {
        List<String> ids = getList("members");
        return ids == null ? 0 : ids.size();
    }

    public int getType() {
        return getIntProperty("type");
    }

    public List<TeamMembership> getMembers() {
        List<TeamMembership> members = new ArrayList<>();
        List<String> ids = getList("members");
        if (ids != null) {
            for (String userId : ids) {
                TeamMembership m = new TeamMembership();
                m.setObjectId(id);
                m.setId(userId);
                members.add(m);
            }
        }
        return members;
    }
}
