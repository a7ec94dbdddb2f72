/*
 * Checks the server certificate against the host name stored at construction rather than the host
 * the connection reports, which after DNS rewriting is the substituted address; the platform
 * default verifier makes the decision.
 */
package com.baidu.down.loopj.android.request;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class DnsHostnameVerifier implements HostnameVerifier {

    final UrlConnector connector;

    final String host;

    DnsHostnameVerifier(UrlConnector connector, String host) {
        this.connector = connector;
        this.host = host;
    }

    @Override
    public boolean verify(String originalHost, SSLSession session) {
        HostnameVerifier base = HttpsURLConnection.getDefaultHostnameVerifier();
        return base.verify(host, session);
    }
}
