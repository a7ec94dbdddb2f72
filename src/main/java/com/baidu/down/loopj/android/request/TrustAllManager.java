/*
 * X509 trust manager installed when a connection is opened with trustAll. Server chains are passed
 * to the platform's own X509 trust manager, looked up once at construction from the default
 * TrustManagerFactory, and its CertificateException propagates to the TLS handshake. If no
 * platform manager can be found, every server chain is rejected.
 */
package com.baidu.down.loopj.android.request;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TrustAllManager implements X509TrustManager {

    final UrlConnector connector;

    // platform trust manager that validates server certificates
    private final X509TrustManager platformTrustManager;

    TrustAllManager(UrlConnector connector) {
        this.connector = connector;
        this.platformTrustManager = findPlatformTrustManager();
    }

    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory returns is used; any others are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (Exception e) {
            // Failure leaves the field null, which makes checkServerTrusted throw for every chain.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] cert, String oauthType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] cert, String oauthType) throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        platformTrustManager.checkServerTrusted(cert, oauthType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
