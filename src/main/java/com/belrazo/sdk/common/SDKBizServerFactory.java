package com.belrazo.sdk.common;

/**
 * The server addresses to link to: a base domain, or an HTTPS domain with its socket domain.
 */
public class SDKBizServerFactory {
    private final String baseDomain;
    private final String httpsDomain;
    private final String wssDomain;

    public SDKBizServerFactory(String baseDomain) {
        this(baseDomain, null, null);
    }

    public SDKBizServerFactory(String httpsDomain, String wssDomain) {
        this(null, httpsDomain, wssDomain);
    }

    private SDKBizServerFactory(String baseDomain, String httpsDomain, String wssDomain) {
        this.baseDomain = baseDomain;
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    /** The HTTPS address requests go to. */
    public String getServerUrl() {
        String host = baseDomain != null ? baseDomain : httpsDomain;
        return host == null ? null : host.startsWith("http") ? host : "https://" + host;
    }

    public String getWssDomain() {
        return wssDomain != null ? wssDomain : baseDomain;
    }
}
