package com.belrazo.binder.ui.call.uc;

/**
 * The SIP domain a user's PBX calls go through: the domain of the user's email address.
 */
public final class SipDomainResolver {
    private final String domain;

    private SipDomainResolver(String domain) {
        this.domain = domain;
    }

    public static SipDomainResolver create(String email) {
        int at = email == null ? -1 : email.lastIndexOf('@');
        return new SipDomainResolver(at < 0 ? "" : email.substring(at + 1));
    }

    public String getDomain() {
        return domain;
    }
}
