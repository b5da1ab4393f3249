/*
 * Reports whether a contact or meet is external, or a contact internal, but only while the current
 * user's directory is enabled. With the directory off, all three checks return false without
 * touching the argument. Each call reads the current user from the profile singleton.
 */
package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.api.ProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserBinder;

public final class PermissionUtils {

    public static boolean isExternalContact(Contact contact) {
        return ProfileInteractorImpl.getInstance().getCurrentUser().isDirectoryEnabled() &&
                contact.isExternalUser();
    }

    public static boolean isExternalBinder(UserBinder meet) {
        return ProfileInteractorImpl.getInstance().getCurrentUser().isDirectoryEnabled() &&
                meet.isExternal();
    }

    public static boolean isInternalContact(Contact contact) {
        return ProfileInteractorImpl.getInstance().getCurrentUser().isDirectoryEnabled() &&
                contact.isInternalUser();
    }
}
