/*
 * Models one participant of a meet as a Contact whose fields come from the roster record, and
 * exposes them through the Participant interface. Audio state has two sources: the server fields,
 * and a local status passed in through updateAudioComponentStatus. Once the local status is set,
 * it takes precedence in getAudioStatus and isInVoipSession. The update_types bit mask is turned
 * into one RosterType by a fixed priority, and the invite_response code into an InviteResponse.
 * Rosters compare equal by their id field.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.session.WaitingRoomStatus;
import com.belrazo.binder.model.util.RosterUtils;
import com.belrazo.isdk.Sdk;
import org.apache.commons.lang3.StringUtils;
import com.belrazo.meetsdk.Participant;
import com.belrazo.util.Log;

public class SessionRoster extends Contact implements Participant {
    public enum RosterType {
        None,
        Voip,
        Telephony,
        Video,
        Tag
    }

    public enum InviteResponse {
        WAIT_FOR_RESPONSE(0), NO_RESPONSE(1), JOINED(2), LEFT(3);

        int value;

        private InviteResponse(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to WAIT_FOR_RESPONSE; for example, fromValue(3) gives LEFT and
         * fromValue(7) gives WAIT_FOR_RESPONSE.
         */
        public static InviteResponse fromValue(int value) {
            for (InviteResponse ir : values()) {
                if (ir.getValue() == value) {
                    return ir;
                }
            }

            return WAIT_FOR_RESPONSE;
        }
    }

    /**
     * Bits of the update_types field, tested in getUpdateType.
     */
    private final int flagNone = 0x0000;
    private final int flagVoip = 0x0001;
    private final int flagTelephony = 0x0002;
    private final int flagVideo = 0x0004;
    private final int flagTag = 0x0008;

    /**
     * Reused while the team field keeps the same id, so repeated getTeam calls return the same
     * object.
     */
    private Team teamCache;

    /**
     * Null until updateAudioComponentStatus is called; from then on it overrides the server's voip
     * fields.
     */
    private AudioStatus audioComponentStatus = null;

    public SessionRoster(Sdk sdk, String rosterId, String uniqueId) {
        super(rosterId, uniqueId);
    }

    /**
     * True for Voip or Telephony as returned by getUpdateType, so a mask with both the voip and
     * video bits also counts.
     */
    public boolean isVoipOrTelephony() {
        RosterType updateType = this.getUpdateType();
        if (updateType == RosterType.Voip || updateType == RosterType.Telephony) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getId() {
        return getString("id");
    }

    public String getUniqueId2() {
        return getString("unique_id");
    }

    @Override
    public boolean isMyself() {
        return getBoolean("is_myself");
    }

    @Override
    public String getGroupId() {
        return getString("org_id");
    }

    public boolean isPureTelephonyRoster() {
        return getBoolean("is_pure_telephony_roster");
    }

    public boolean isInVoipSession() {
        // Once a local status is set, another roster in a telephony session reports false;
        // otherwise any status other than None means in voip. Without a local status, the own
        // roster always reports false and other rosters use the server flag.
        if (audioComponentStatus != null) {
            if (!isMyself() && isInTelephonySession()) {
                return false;
            }
            return audioComponentStatus != AudioStatus.None;
        }
        return isMyself()?false:getBoolean("is_in_voip_session");
    }

    /** The roster has left the meet. */
    public boolean isInactive() {
        return getInviteResponse() == InviteResponse.LEFT;
    }

    public String getTimeZone() {
        return getString("time_zone");
    }

    public boolean isInTelephonySession() {
        return getBoolean("is_in_telephony_session");
    }

    public boolean isTelephoneMuted() {
        return getBoolean("is_telephone_muted");
    }

    public boolean isAudioMuted() {
        return this.getAudioStatus() == AudioStatus.Mute;
    }

    public boolean isInVideoSession() {
        return getBoolean("is_in_video_session");
    }

    public boolean isBroadcast() {
        return getBoolean("is_broadcast");
    }

    @Override
    public boolean isSocialEnabled() {
        return getBoolean("isonline");
    }

    public boolean isPresenter() {
        return getBoolean("is_presenter");
    }

    public boolean isHost() {
        return getBoolean("is_host");
    }

    public boolean isOnline() {
        return getBoolean("isonline");
    }

    public boolean isTeam() {
        return getBoolean("is_team");
    }

    public Team getTeam() {
        String teamId = super.getString("team");
        if (StringUtils.isEmpty(teamId)) {
            teamCache = null;
        } else {
            // Rebuilds only when the team id changes; an empty or missing id clears the cache and
            // returns null.
            if (teamCache == null || !teamId.equals(teamCache.getValue())) {
                teamCache = new Team();
                teamCache.setId(teamId);
                teamCache.setOrgId(ApiClient.getOrgId());
            }
        }
        return teamCache;
    }

    @Override
    public String getFirstName() {
        return getString("first_name");
    }

    @Override
    public String getLastName() {
        return getString("last_name");
    }

    @Override
    public String buildDisplayName() {
        String firstName = getFirstName();
        String lastName = getLastName();
        String data;
        boolean isCjk = false;
        // Script is judged only by the first character of the last name. For example, if that
        // character counts as CJK, last "王" and first "明" give "王明"; otherwise "Ann" and "Lee"
        // give "Ann Lee".
        if (!StringUtils.isEmpty(lastName)) {
            isCjk = RosterUtils.isCjkChar(lastName.charAt(0));
        }
        if (firstName == null) {
            firstName = "";
        }
        if (lastName == null) {
            lastName = "";
        }

        // When both names are empty, the name field is used instead. A single name still goes
        // through the format: first name "Ann" alone gives "Ann ", which the final trim reduces to
        // "Ann".
        if (!StringUtils.isNotEmpty(firstName) && !StringUtils.isNotEmpty(lastName)) {
            data = getString("name");
        } else if (isCjk) {
            data = String.format("%s%s", lastName, firstName);
        } else {
            data = String.format("%s %s", firstName, lastName);
        }

        // When even the name field is empty or null, the email is returned as it is, without
        // trimming.
        if (StringUtils.isEmpty(data)) {
            return getEmail();
        }

        return data.trim();
    }

    @Override
    public String getEmail() {
        return getString("email");
    }

    public String getPicture4x2() {
        return getString("picture4x");
    }

    public String getPicture2x2() {
        return getString("picture2x");
    }

    public String getPicture2() {
        return getString("picture");
    }

    public InviteResponse getInviteResponse() {
        return InviteResponse.fromValue(getInt("invite_response"));
    }

    public long getParticipantNumber() {

        return super.getLong("participant_number");
    }

    public long getSsrc() {
        return getLong("ssrc");
    }

    public WaitingRoomStatus getWaitingRoomStatus() {
        return WaitingRoomStatus.fromValue(super.getInt("waiting_room_status"));
    }

    public RosterType getUpdateType() {
        // Bits are checked in the order Voip, Telephony, Video, Tag, and the first match wins. For
        // example, 0x6 (telephony and video) gives Telephony, and 0x10, which has no known bit,
        // gives None.
        int data = this.getInt("update_types");
        if (data == 0) {
            return RosterType.None;
        } else if ((data & flagVoip) == flagVoip) {
            return RosterType.Voip;
        } else if ((data & flagTelephony) == flagTelephony) {
            return RosterType.Telephony;
        } else if ((data & flagVideo) == flagVideo) {
            return RosterType.Video;
        } else if ((data & flagTag) == flagTag) {
            return RosterType.Tag;
        }
        return RosterType.None;
    }

    @Override
    public AudioStatus getAudioStatus() {
        if (audioComponentStatus != null) {
            return audioComponentStatus;
        }
        // Without a local status, the own roster reports None instead of reading is_voip_muted.
        if (isMyself()) {
            return AudioStatus.None;
        }

        boolean isVoipMuted = getBoolean("is_voip_muted");
        return isVoipMuted ? AudioStatus.Mute : AudioStatus.Unmute;
    }

    @Override
    public TelephonyStatus getTelephonyStatus() {
        // The muted flag is read only during a telephony session and is ignored outside one.
        if (!this.isInTelephonySession()) {
            return TelephonyStatus.None;
        }
        if (isTelephoneMuted()) {
            return TelephonyStatus.Mute;
        } else {
            return TelephonyStatus.Unmute;
        }
    }

    public void updateAudioComponentStatus(AudioStatus status) {
        this.audioComponentStatus = status;
        Log.d("SessionRoster", "updateAudioComponentStatus mAudioComponentStatus=" + audioComponentStatus);
    }

    @Override
    public VideoStatus getVideoStatus() {
        if (isInVideoSession()) {
            // Inside a video session, the is_broadcast flag decides camera on or off.
            return isBroadcast() ? VideoStatus.InCameraOn : VideoStatus.InCameraOff;
        }
        return VideoStatus.NotIn;
    }

    @Override
    public String toString() {
        return "[RosterId=" + getId() + ", identityId=" + getUniqueId2() + ", email=" + getEmail() + ", isPresenter=" + isPresenter() + ", isHost=" + isHost() + ", inviteState=" + getInviteResponse() + ", orgId=" + getGroupId() + ", ssrc=" + getSsrc() + ",isInVoip=" + isInVoipSession() + ", audioStatus=" + getAudioStatus()
                + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Equality rests only on the id field; two rosters whose ids are both null are also equal,
        // since StringUtils.equals treats two nulls as equal.
        if (StringUtils.equals(((SessionRoster) o).getId(), this.getId())) {
            return true;
        }

        return false;
    }

    /*********************
     * static methods
     ***********************************************/
    public static String lookupRosterId(Sdk sdk, String orgId, String uniqueId) {
        // Any null argument returns null without querying the SDK.
        if (sdk == null || orgId == null || uniqueId == null) {
            return null;
        }

        return sdk.lookup(orgId, uniqueId, "id");
    }

    public static boolean isMxWebId(String rosterId) {
        // True only for a non-empty id starting with "mxweb".
        if ((rosterId != null  && !rosterId.isEmpty()) && rosterId.startsWith("mxweb")){
            return true;
        }
        return false;
    }
}
