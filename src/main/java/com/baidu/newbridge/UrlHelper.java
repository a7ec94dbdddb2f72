/*
 * Stateless helper whose one function joins an image-processing query onto a URL.
 */
package com.baidu.newbridge;

import android.text.TextUtils;

/**
 * Helpers for image URLs.
 */
public final class UrlHelper {

    private UrlHelper() {
    }

    /**
     * Appends an image-processing query (such as "x-bce-process=...") to the URL, after "?" or "&"
     * as the URL already has a query or not. An empty style leaves the URL as it is.
     */
    public static String withImageStyle(String url, String style) {
        // A null or empty URL comes back as it was, null included.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(style)) {
            return url;
        }
        if (url.contains("?")) {
            // A URL already ending in "?" or "&" takes the style directly: "a.jpg?" gives
            // "a.jpg?style", while "a.jpg?w=1" gives "a.jpg?w=1&style".
            return url.endsWith("?") || url.endsWith("&") ? url + style : url + "&" + style;
        }
        return url + "?" + style;
    }
}
