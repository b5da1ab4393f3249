// Stand-in for the client core's TLS certificate settings (the client core cannot be had). The
// in-process server opens no socket, so the values are only held.
package com.belrazo.isdk;

public class BinderSdkCertConfig {
    public String sslPemstring;
    public String certOrgnization;
    public boolean ignorBadCert;
}
