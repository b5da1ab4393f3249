package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.PasswordPolicy;

/**
 * The current user's role as the server states it; without an answer yet, a plain member role.
 */
public final class UserRole {
    private final String name;
    private final boolean admin;
    private final boolean internal;

    private UserRole(String name, boolean admin, boolean internal) {
        this.name = name;
        this.admin = admin;
        this.internal = internal;
    }

    public static UserRole create(PasswordPolicy data, boolean isInternal) {
        if (data == null) {
            return new UserRole("member", false, isInternal);
        }
        return new UserRole(data.getString("role"), data.getBoolean("is_admin"), isInternal);
    }

    @Override
    public String toString() {
        return "UserRole{" + name + ", admin=" + admin + ", internal=" + internal + '}';
    }
}
