package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Contact;

/**
 * The name shown for a step's assignee.
 */
public final class UserNameUtil {
    private UserNameUtil() {
    }

    public static String getDisplayName(Contact user) {
        return ContactNameFormatter.format(user);
    }
}
