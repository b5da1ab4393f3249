package com.belrazo.isdk.server;

/** Org settings as an org admin turns them on, for tests outside the server's package. */
public final class OrgSettings {

    private OrgSettings() {
    }

    /** Turns this setting on for the org (read at the app's start, e.g. enable_home). */
    public static void turnOn(String org, String key) {
        Server.get().store().props(org).put(key, true);
    }
}
