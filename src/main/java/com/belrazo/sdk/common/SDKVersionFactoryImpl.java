package com.belrazo.sdk.common;

/**
 * The SDK's version, as the server is told it.
 */
public class SDKVersionFactoryImpl {
    public String getVersion() {
        return "6.1.1";
    }
}
