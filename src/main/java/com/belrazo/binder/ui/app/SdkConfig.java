package com.belrazo.binder.ui.app;

/**
 * How the app's screens are provided: by this app itself, or by the SDK inside a host app.
 */
public class SdkConfig {
    private final Provider provider;

    public SdkConfig(String providerName) {
        provider = new Provider(providerName);
    }

    public Provider getProvider() {
        return provider;
    }

    /** Who provides the screens, by name. */
    public static class Provider {
        private final String name;

        Provider(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
