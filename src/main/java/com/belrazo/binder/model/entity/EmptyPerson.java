/*
 * A Contact that holds only an org id, email and optional unique id and names given at
 * construction; every other getter returns a fixed empty string, false or null, and
 * downloadPicture answers at once without fetching anything.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

public class EmptyPerson extends Contact {
    private final String orgId;
    private final String uniqueId;
    private final String email;
    private final String firstName;
    private final String lastName;

    public EmptyPerson(String orgId, String email) {
        // Delegates with an empty unique id, and the next constructor fills both names with empty
        // strings, so no field is left null unless the caller passes null.
        this(orgId, email, "");
    }

    public EmptyPerson(String orgId, String email, String uniqueId) {
        this(orgId, email, uniqueId, "", "");
    }

    public EmptyPerson(String orgId, String email, String uniqueId, String firstName, String lastName) {
        this.orgId = orgId;
        this.uniqueId = uniqueId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public String getGroupId() {
        return orgId;
    }

    @Override
    public String getUniqueId() { return uniqueId; }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public boolean isSocialEnabled() {
        return false;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isMyself() {
        return false;
    }

    @Override
    public String getPicture() {
        return null;
    }

    @Override
    public void downloadPicture(final DownloadCallback callback) {
        // Reports success synchronously, with a fresh random UUID on each call and a null second
        // argument; a null callback makes this a no-op.
        if(callback != null) {
            callback.onSuccess(UUID.randomUUID().toString(), null);
        }
    }
}
