/*
 * Probes a server by opening and at once closing a TCP socket to its URL's host and port; any
 * failure, a malformed URL included, reads as unreachable. One shared instance also carries the
 * volatile enabled flag, so a write from one thread is seen by all.
 */
package com.baidu.down.utils.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Whether a server can be reached, by opening a TCP connection to the host and port of its URL.
 * While enabled, retries wait for the server to come back (RetryHandler).
 */
public final class NetworkStatus {
    private static final NetworkStatus INSTANCE = new NetworkStatus();

    public volatile boolean enabled = true;

    private NetworkStatus() {
    }

    public static NetworkStatus getInstance() {
        return INSTANCE;
    }

    /**
     * True when a connection to the URL's host opens within the timeout (milliseconds).
     */
    public boolean isReachable(String url, int timeout) {
        try {
            URL target = new URL(url);
            // A URL without a port uses its protocol's default, e.g. 443 for https.
            int port = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
            try (Socket socket = new Socket()) {
                // Blocks for the name lookup and for up to timeout ms for the connect, so call it
                // off the main thread; a timeout of 0 waits without limit, and a negative one
                // throws IllegalArgumentException, caught below.
                socket.connect(new InetSocketAddress(target.getHost(), port), timeout);
                return true;
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }
}
