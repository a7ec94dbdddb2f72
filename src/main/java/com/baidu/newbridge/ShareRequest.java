/*
 * Immutable holder that pairs a share type string with its ShareData. Both values are set once in
 * the constructor and are only read back through the getters.
 */
package com.baidu.newbridge;

/**
 * A request for a share panel handed to the share modules (BaseModule.onRequest): the share type
 * and what is shared.
 */
public class ShareRequest {
    private final String shareType;
    private final ShareData shareData;

    public ShareRequest(String shareType, ShareData shareData) {
        this.shareType = shareType;
        this.shareData = shareData;
    }

    public String getShareType() {
        return shareType;
    }

    public ShareData getShareData() {
        return shareData;
    }
}
