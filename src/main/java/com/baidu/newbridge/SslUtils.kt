/*
 * Supplies TLS pieces that all defer to the platform. Two trust managers delegate to the default
 * trust store, a hostname verifier wraps the default HttpsURLConnection verifier, and an SSL
 * socket factory is built on those trust managers. The two trust manager classes have identical
 * bodies. Each instance resolves its system trust manager lazily on its first check, so
 * constructing one does no key store work.
 */
package com.baidu.newbridge

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SslUtils {

    @SuppressLint("CustomX509TrustManager")
    private class SystemX509ArrayManager : X509TrustManager {
        /**
         * Lazy, so the default TrustManagerFactory is only initialised on the first check or
         * issuer query, once per instance.
         */
        private val delegate: X509TrustManager by lazy { SslUtils.systemTrustManager() }

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            delegate.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return delegate.acceptedIssuers
        }

    }

    private class SystemX509Manager : X509TrustManager {
        private val delegate: X509TrustManager by lazy { SslUtils.systemTrustManager() }

        override fun checkClientTrusted(chain: Array<out X509Certificate>, authType: String) {
            delegate.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<out X509Certificate>, authType: String) {
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return delegate.acceptedIssuers
        }

    }

    // Trust manager backed by the platform's default trust store
    private fun systemTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init(null as KeyStore?)
        // Takes the first X509TrustManager; first() throws NoSuchElementException if the factory
        // returns none.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    private fun verifyHostname(host: String?, sslSession: SSLSession?): Boolean {
        // A missing host or session is rejected outright and never reaches the default verifier.
        if (host == null || sslSession == null) {
            return false
        }
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession)
    }

    @SuppressLint("CustomX509TrustManager")
    fun getTrustManager(): X509TrustManager {
        // Returns a new instance on each call, so each caller gets its own lazily built delegate.
        return SystemX509Manager()
    }

    private fun createTrustManagers(): Array<TrustManager> {
        return arrayOf(SystemX509ArrayManager())
    }

    fun getHostnameVerifier(): HostnameVerifier {
        return HostnameVerifier { s, sslSession -> verifyHostname(s, sslSession) }
    }

    fun getSslSocketFactory(): SSLSocketFactory {
        try {
            val context = SSLContext.getInstance("SSL")
            // The trust managers from createTrustManagers decide which server certificates this
            // factory's sockets accept.
            context.init(null, createTrustManagers(), SecureRandom())
            return context.socketFactory
        } catch (e: Exception) {
            // Any failure from getInstance or init is rethrown wrapped in a RuntimeException.
            throw RuntimeException(e)
        }
    }

}
