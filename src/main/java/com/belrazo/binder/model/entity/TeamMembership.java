/*
 * Reads a team membership's owner flag, team name and id, and org id and name from fixed keys of
 * the contact's fields.
 */
package com.belrazo.binder.model.entity;

public class TeamMembership extends Contact {

	public boolean isOwner() {
		return super.getBoolean("is_owner");
	}
	
	public String getTeamName() {
		return super.getString("team_name");
	}
	
	public String getTeamId() {
		return super.getString("team_id");
	}

    @Override
	public String getGroupId() {
		return super.getString("org_id");
	}
    
    @Override
    public String getGroupName() {
    	return super.getString("org_name");
    }
}
