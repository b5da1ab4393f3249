package com.belrazo.binder.model.api;

/** Where the server is in upgrading the current user's account. */
public enum UpgradeState {
    NONE, UPGRADING, UPGRADE_COMPLETED
}
