/*
 * Splits selected contacts into an invitees value object that holds user ids and unique ids.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Util class for invitees.
 */
public class InviteeUtils {

    /**
     * Parse invitees
     *
     * @param selected invitees
     * @return parsed invitees
     */
    public static InviteesVO toInvitees(List<ContactInfo> selected) {
        // A null list returns null. An empty list returns an object whose id lists are both unset.
        InviteesVO invitees = null;
        if (selected != null) {
            invitees = new InviteesVO();

            for (ContactInfo entry : selected) {
                Object contact = entry.getContact();
                if (contact instanceof Contact) {
                    Contact rc = (Contact) contact;
                    // A contact with a user id is added by that id alone, and only contacts
                    // without one fall back to their unique id. Entries that are not Contact, or
                    // that have neither id, are skipped. The lists are created lazily, so a kind
                    // with no entries stays null rather than empty.
                    if (!TextUtils.isEmpty(rc.getUserId())) {
                        if (invitees.getUserIds() == null) {
                            invitees.setUserIds(new ArrayList<String>());
                        }
                        invitees.getUserIds().add(rc.getUserId());
                    } else if (!TextUtils.isEmpty(rc.getUniqueId())) {
                        if (invitees.getUniqueIds() == null) {
                            invitees.setUniqueIds(new ArrayList<String>());
                        }
                        invitees.getUniqueIds().add(rc.getUniqueId());
                    }
                }
            }
        }
        return invitees;
    }
}
