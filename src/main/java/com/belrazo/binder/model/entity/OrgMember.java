/*
 * Reads an org member's profile, signature, out-of-office and team data from the contact's fields
 * by fixed keys, and fetches picture variants through updateField. Org-level feature switches come
 * from the SDK's boolean properties for the member's org. The recording and meet switches come
 * instead from the shared binder state manager, not from this member's fields.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.ActionCallback;
import com.belrazo.binder.model.api.OutOfOfficeStatus;
import com.belrazo.binder.model.util.RosterUtils;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.apache.commons.lang3.StringUtils;

public class OrgMember extends Contact {
    @Override
    public String getGroupName() {
        return super.getString("org_name");
    }

    @Override
    public String getUserId() {
        return super.getString("user_id");
    }

    @Override
    public String getUniqueId() {
        return super.getString("unique_id");
    }

    @Override
    public String buildDisplayName() {
        // Passes the first name, last name, email and raw name field to RosterUtils, which decides
        // the result from them.
        return RosterUtils.buildDisplayName(getFirstName(), getLastName(), getEmail(), super.getString("name"));
    }

    @Override
    public String getTitle() {
        return super.getString("title");
    }

    @Override
    public boolean isMyself() {
        return super.getBoolean("is_myself");
    }

    @Override
    public String getPicture2x() {
        return super.getString("picture2x");
    }

    /**
     * Non-empty while a picture2x download is in flight; it keeps a second request for the same
     * field from being sent.
     */
    private String picture2xToken;

    @Override
    public void downloadPicture2x(final DownloadCallback callback) {
        // A call made while a request is pending does nothing, and its callback is never invoked;
        // only the first caller's callback gets the result.
        if (StringUtils.isEmpty(picture2xToken)) {
            picture2xToken = UUID.randomUUID().toString();
            updateField("picture2x", picture2xToken, new ActionCallback("picture2x", callback) {
                @Override
                public void onResponse(Response resp, String msg) {
                    super.onResponse(resp, msg);
                    // Cleared only once the response is completed, so intermediate responses keep
                    // the guard in place; after that, a later call can start a new download.
                    if (resp.isCompleted()) {
                        picture2xToken = null;
                    }
                }
            });
        }
    }

    @Override
    public String getPicture4x() {
        return super.getString("picture4x");
    }

    private String picture4xToken;

    @Override
    public void downloadPicture4x(final DownloadCallback callback) {
        // Same single-flight guard as downloadPicture2x, keyed on picture4xToken.
        if (StringUtils.isEmpty(picture4xToken)) {
            picture4xToken = UUID.randomUUID().toString();
            updateField("picture4x", picture4xToken, new ActionCallback("picture4x", callback) {
                @Override
                public void onResponse(Response resp, String msg) {
                    super.onResponse(resp, msg);
                    if (resp.isCompleted()) {
                        picture4xToken = null;
                    }
                }
            });
        }
    }

    /**
     * user type: 3: External Member
     */
    @Override
    public int getMemberType() {
        return super.getInt("member_type");
    }

    @Override
    public String getDivision() {
        return super.getString("division");
    }

    @Override
    public String getDepartment() {
        return super.getString("department");
    }

    /** The member's name as shown. */
    public String getDisplayName() {
        return getName();
    }

    /** The name the member signs in with. */
    public String getUserName() {
        return getEmail();
    }

    /** Whether the member's org lets members record meets. */
    public boolean isRecordingEnabled() {
        // Reads a process-wide setting from the core's binder state manager, so every OrgMember
        // instance returns the same value whichever org it belongs to.
        return com.belrazo.core.BelrazoCore.getInstance().getBinderStateManager().isRecordingEnabled();
    }

    /** Whether the member's org lets members meet. */
    public boolean isMeetEnabled() {
        return com.belrazo.core.BelrazoCore.getInstance().getBinderStateManager().isMeetEnabled();
    }

    @Override
    public boolean isDisabled() {
        return super.getBoolean("is_disabled");
    }

    public boolean isExternalMember() {
        return (getMemberType() == 3);
    }

    @Override
    public String getGroupId() {
        return super.getString("org_id");
    }

    /**
     * 是否有签名，有无的数据由服务器返回
     */
    public boolean hasSignature() {
        return super.getBoolean("has_signature");
    }

    /**
     * 是否有首字母签名，有无的数据由服务器返回
     */
    public boolean hasInitials() {
        return super.getBoolean("has_initials");
    }

    /*
	 * 获取签名
	 */
    public String getSignature() {
        return super.getString("signature");
    }

    @Override
    public String getAlias() {
        return super.getString("initials");
    }

    public String getInitialsText() {
        return super.getString("initials_text");
    }

    public String getSipConfiguration() {
        return super.getString("sip_configuration");
    }

    public int getSessionNotificationLevel() {
        return getInt("session_notification_level");
    }

    public List<Team> getTeams() {
        // Builds a new Team for each id on every call, taking the org id from ApiClient rather
        // than this member's org_id. A missing teams list gives an empty list, never null.
        List<Team> teams = new ArrayList<Team>();
        List<String> teamIds = super.getList("teams");
        if (teamIds != null) {
            for (String teamId : teamIds) {
                Team team = new Team();
                team.setId(teamId);
                team.setOrgId(ApiClient.getOrgId());
                teams.add(team);
            }
        }

        return teams;
    }

    public long getAppproxyServerTime() {
        return getLong("appproxy_server_time");
    }

    public long getOutOfOfficeStartTime() {
        return getLong("out_of_office_start_time");
    }

    public long getOutOfOfficeEndTime() {
        return getLong("out_of_office_end_time");
    }

    public OutOfOfficeStatus.OutOfOfficeMessage getOutOfOfficeMessage() {
        // The raw string field is parsed again on every call; OutOfOfficeMessage.parse decides
        // how.
        return OutOfOfficeStatus.OutOfOfficeMessage.parse(getString("out_of_office_message"));
    }

    public String getQrToken() {
        return getString("qr_token");
    }

    /** A setting of the user's org: on unless the org turns it off ("disable_..."). */
    private boolean orgEnabled(String feature) {
        String org = getOrgId();
        // With no org id the feature counts as on. For example, feature "directory" looks up
        // property "disable_directory" under the org with an empty second key, and a true value
        // turns the feature off.
        return org == null || !sdk().getBooleanProperty(org, "", "disable_" + feature);
    }

    public boolean isDirectoryEnabled() {
        return orgEnabled("directory");
    }

    public boolean isGroupEnabled() {
        return orgEnabled("group");
    }

    /** Team mode (chats go to a team rather than a person) is off unless the org turns it on. */
    public boolean isTeamModeEnabled() {
        String org = getOrgId();
        // Opposite default to orgEnabled: no org id means off, and the property must be true to
        // turn team mode on.
        return org != null && sdk().getBooleanProperty(org, "", "enable_team_mode");
    }

    /** Internal users of an org with meets on may start meets (and split chats by client). */
    public boolean canStartMeet() {
        return isInternalUser() && isMeetEnabled();
    }
}
