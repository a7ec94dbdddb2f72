/*
 * String keys for the share types that ShareHandler.onShare compares against its type argument; a
 * string matching none of them there yields NOT_SUPPORT.
 */
package com.baidu.newbridge;

public final class ShareConstants {
    public static final class ShareType {
        public static final String SHARE_URL = "SHARE_URL";
        public static final String SHARE_PIC = "SHARE_PIC";
        public static final String SHARE_ASSETS_FILE = "SHARE_ASSETS_FILE";
        public static final String SHARE_SD_FILE = "SHARE_SD_FILE";
        public static final String SHARE_WECHAT_MINI_PROGRAM = "SHARE_WECHAT_MINI_PROGRAM";
    }
}
