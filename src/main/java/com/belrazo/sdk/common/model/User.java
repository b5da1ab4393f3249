package com.belrazo.sdk.common.model;

/**
 * A user, as the host app sees one.
 */
public interface User {
    String getUniqueId();

    String getOrgId();

    String getFirstName();

    String getLastName();

    String getEmail();
}
