/*
 * Holds the retry schedule and two sets of exception classes for download retries; a() tests a
 * failure against either set, and subclasses match too. The sets are static and filled once when
 * the class loads, so every instance shares them. For example, a schedule of {1000, 3000} means
 * two retries, waiting one and then three seconds.
 */
package com.baidu.down.loopj.android.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

/**
 * Base of the download SDK's retry handler: the pause before each retry (d, one entry per retry)
 * and the failures that are worth retrying (b) or never are (c).
 */
public class k {

    /**
     * Failures of the network that a later attempt may get past.
     */
    protected static final HashSet<Class<?>> b = new HashSet<>();

    /**
     * Failures that repeat on every attempt: a broken URL or a refused certificate.
     */
    protected static final HashSet<Class<?>> c = new HashSet<>();

    static {
        b.add(UnknownHostException.class);
        b.add(SocketException.class);
        // Listed separately because SocketTimeoutException is an InterruptedIOException, not a
        // SocketException, so the entry above would not match it.
        b.add(SocketTimeoutException.class);
        c.add(MalformedURLException.class);
        c.add(SSLException.class);
    }

    /**
     * Milliseconds to wait before retry 1, 2, ...; its length is the number of retries.
     */
    protected final long[] d;

    public k(long[] retryIntervals) {
        // A null schedule becomes empty, which means zero retries.
        this.d = retryIntervals != null ? retryIntervals : new long[0];
    }

    /**
     * Whether the failure is of one of the classes in the set (or a subclass).
     */
    protected boolean a(HashSet<Class<?>> classes, IOException exception) {
        for (Class<?> cls : classes) {
            if (cls.isInstance(exception)) {
                return true;
            }
        }
        return false;
    }
}
