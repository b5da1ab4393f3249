package com.belrazo.binder.model.entity;

/**
 * An identity provider the org offers for single sign-on: its name, its id (a URL) and the user
 * types (0 members, 120 clients) that may use it.
 */
public final class SsoOption {
    public final String id;
    public final String idpId;
    public final int[] types;

    public SsoOption(String id, String idpId, int[] types) {
        this.id = id;
        this.idpId = idpId;
        this.types = types;
    }
}
