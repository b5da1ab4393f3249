/*
 * Mutable holder of the options for linking to a server: the certificate's public key, the
 * certificate's organization, and a flag to ignore a bad certificate. Each field keeps its Java
 * default (null, null, false) until its setter runs.
 */
package com.belrazo.sdk;

/**
 * Options for linking: the server certificate to trust.
 */
public class LinkConfig {
    private String certPublicKey;
    private String certOrganization;
    private boolean ignoreBadCert;

    public String getCertPublicKey() {
        return certPublicKey;
    }

    public void setCertPublicKey(String certPublicKey) {
        this.certPublicKey = certPublicKey;
    }

    public String getCertOrganization() {
        return certOrganization;
    }

    public void setCertOrganization(String certOrganization) {
        this.certOrganization = certOrganization;
    }

    public boolean isIgnoreBadCert() {
        return ignoreBadCert;
    }

    public void setIgnoreBadCert(boolean ignoreBadCert) {
        this.ignoreBadCert = ignoreBadCert;
    }

    @Override
    public String toString() {
        // The public key is left out of the text form. Only the organization and the flag appear.
        return "LinkConfig{org=" + certOrganization + ", ignoreBadCert=" + ignoreBadCert + '}';
    }
}
