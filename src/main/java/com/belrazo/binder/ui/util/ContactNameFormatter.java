/*
 * Turns a contact into the name or avatar initials the screens show. A member standing for a team
 * is checked first and uses its team name; everyone else is formatted by RosterUtils or
 * ContactInfo. Most other methods are aliases that only delegate to format or getInitials.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.binder.model.util.RosterUtils;
import com.belrazo.binder.ui.vo.ContactInfo;

/**
 * Names of people as the screens show them: first and last name, else the stored name, else the
 * email. A member that stands for a team shows the team's name.
 */
public final class ContactNameFormatter {
    private ContactNameFormatter() {
    }

    public static String format(Contact contact) {
        if (contact == null) {
            return "";
        }
        // The team check comes first, so a team member never shows a person's name, even when
        // those fields are set.
        if (contact instanceof Member && ((Member) contact).isTeam()) {
            return ((Member) contact).getTeamName();
        }
        return RosterUtils.formatDisplayName(contact.getFirstName(), contact.getLastName(), contact.getEmail(), contact.getName());
    }

    public static String format(String firstName, String lastName) {
        // Email and stored name are passed as null, so the result depends on the two given names
        // alone.
        return RosterUtils.formatDisplayName(firstName, lastName, null, null);
    }

    public static String formatName(Contact contact) {
        return format(contact);
    }

    public static String getName(Contact contact) {
        return format(contact);
    }

    public static String getDisplayName(Contact contact) {
        return format(contact);
    }

    public static String getContactName(Contact contact) {
        return format(contact);
    }

    public static String getMemberName(Member member) {
        return format(member);
    }

    public static String getEmail(Contact contact) {
        // A null contact gives null here, unlike format, which gives an empty string.
        return contact == null ? null : contact.getEmail();
    }

    /** The letters an avatar without a picture shows. */
    public static String getInitials(Contact contact) {
        if (contact instanceof Member && ((Member) contact).isTeam()) {
            String team = ((Member) contact).getTeamName();
            // Only the first character of the team name, upper-cased: "sales" gives "S"; an empty
            // or null team name gives "".
            return TextUtils.isEmpty(team) ? "" : team.substring(0, 1).toUpperCase();
        }
        return ContactInfo.getInitials(contact);
    }

    public static String getAvatarText(Contact contact) {
        return getInitials(contact);
    }
}
