/*
 * Opens URLs as ProxyURLConnection objects, each handed a connection from the platform's original
 * HTTP or HTTPS handler, if one could be obtained, as a fallback. The constructor looks up each
 * handler's openConnection(URL) by reflection once; getFallbackConnection picks one by URL scheme;
 * openConnection passes that result, the engine and the shared ProxyConfig to the new connection.
 * ProxyConfig is shared across calls, and openConnection may change its lib type.
 */
package com.baidu.turbonet.net.urlconnection;

import android.util.Log;

import com.baidu.turbonet.net.ProxyURLConnection;
import com.baidu.turbonet.net.TurbonetEngine;
import com.baidu.turbonet.net.proxy.ProxyConfig;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Locale;

/**
 * A URL stream handler that opens instances of {@link ProxyURLConnection},
 * backed by connections from the original handlers where available.
 */
class CronetHttpURLStreamHandler extends URLStreamHandler {
    private final TurbonetEngine mTurbonetEngine;
    /**
     * Either may be null; then no fallback connections are produced.
     */
    private URLStreamHandler mOriginalHttpHandler, mOriginalHttpsHandler;
    /**
     * Reflective handles to each handler's own openConnection(URL); both must be non-null for
     * fallback use.
     */
    private Method mOriginalHttpOpenConnection, mOriginalHttpsOpenConnection;

    /**
     * One instance is shared by every connection this handler creates, so a change made in
     * openConnection affects later connections too.
     */
    private ProxyConfig mProxyConfig;

    /**
     * Constructs a {@code CronetHttpURLStreamHandler}.
     * @param turbonetEngine engine that backs this connection.
     * @param proxyConfig proxy configuration passed to created connections.
     * @param originalHttpHandler the original HTTP URL handler. May be {@code null}
     * @param originalHttpsHandler the original HTTPS URL handler. May be {@code null}
     */
    public CronetHttpURLStreamHandler(TurbonetEngine turbonetEngine,
                ProxyConfig proxyConfig,
                URLStreamHandler originalHttpHandler,
                URLStreamHandler originalHttpsHandler) {
        mTurbonetEngine = turbonetEngine;
        mProxyConfig = proxyConfig;
        mOriginalHttpHandler = originalHttpHandler;
        mOriginalHttpsHandler = originalHttpsHandler;

        // getDeclaredMethod only sees methods declared on the handler's exact runtime class, not
        // inherited ones.
        if (mOriginalHttpHandler != null && mOriginalHttpsHandler != null) {
            Class[] param_URL = {URL.class};
            try {
                mOriginalHttpOpenConnection =
                        mOriginalHttpHandler.getClass().getDeclaredMethod("openConnection", param_URL);
                mOriginalHttpOpenConnection.setAccessible(true);
                mOriginalHttpsOpenConnection =
                        mOriginalHttpsHandler.getClass().getDeclaredMethod("openConnection", param_URL);
                mOriginalHttpsOpenConnection.setAccessible(true);
            } catch (NoSuchMethodException e) {
                // Reached with the HTTP method set only when the HTTP lookup succeeded and the
                // HTTPS one failed; the HTTPS handler then gets the HTTP handler's Method.
                if (mOriginalHttpOpenConnection != null) {
                    mOriginalHttpsOpenConnection = mOriginalHttpOpenConnection;
                }
            }
        }
    }

    private URLConnection getFallbackConnection(URL url) {
        if (mOriginalHttpOpenConnection == null || mOriginalHttpsOpenConnection == null) {
            return null;
        }
        try {
            if (url.toString().toLowerCase(Locale.ENGLISH).startsWith("https")) {
                return (URLConnection) mOriginalHttpsOpenConnection.invoke(
                        mOriginalHttpsHandler, url);
            } else {
                return (URLConnection) mOriginalHttpOpenConnection.invoke(
                        mOriginalHttpHandler, url);
            }
        } catch (IllegalAccessException ex) {
            Log.e("chromium", "IllegalAccessException when getting original URLConnection");
        } catch (InvocationTargetException ex) {
            Log.e("chromium", "InvocationTargetException when getting original URLConnection");
        }
        // Reflection failures are only logged, so callers see the same null as when no handlers
        // were found.
        return null;
    }

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        URLConnection fallbackConnection = getFallbackConnection(url);
        // Without a fallback connection, a NATIVE lib type is switched to TURBONET on the shared
        // config.
        if (fallbackConnection == null &&
                mProxyConfig.libType() == ProxyConfig.LibType.NATIVE) {
            mProxyConfig.setLibType(ProxyConfig.LibType.TURBONET);
        }
        return new ProxyURLConnection(url, mTurbonetEngine, (HttpURLConnection)fallbackConnection, mProxyConfig);
    }

    @Override
    public URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        // A caller-supplied proxy bypasses the fallback handlers and mProxyConfig entirely.
        return CronetHttpURLConnection.openConnection(url, mTurbonetEngine, proxy);
    }
}
