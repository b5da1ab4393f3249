package com.belrazo.sdk.common.model;

/**
 * The linked user.
 */
public interface MyProfile extends User {
}
