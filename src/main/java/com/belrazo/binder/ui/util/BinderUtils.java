package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Contact;

/**
 * Small lookups on binders and their users.
 */
public final class BinderUtils {
    private BinderUtils() {
    }

    public static String getUserEmail(Contact user) {
        return user == null ? null : user.getEmail();
    }
}
