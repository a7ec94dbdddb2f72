/*
 * Hands the host and session unchanged to the platform's default hostname verifier and returns its
 * verdict; the default is fetched on each call, so later process-wide changes apply.
 */
package com.baidu.down.loopj.android.request;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class AcceptAllHostnameVerifier implements HostnameVerifier {

    final UrlConnector connector;

    AcceptAllHostnameVerifier(UrlConnector connector) {
        this.connector = connector;
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        HostnameVerifier base = HttpsURLConnection.getDefaultHostnameVerifier();
        return base.verify(host, session);
    }
}
