/*
 * Data object that gives a web page the login state; the outer object only wraps the fields under
 * userInfo, and both uid setters store a String.
 */
package com.baidu.newbridge.activity.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * The login state a web page is told about: {"userInfo":{"isLogin":1,"displayname":...,"uid":...}}.
 */
public class WebUserInfo implements KeepAttr {
    private WebUserInfoData userInfo;

    public WebUserInfoData getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(WebUserInfoData userInfo) {
        this.userInfo = userInfo;
    }

    public static class WebUserInfoData implements KeepAttr {
        private int isLogin;
        private String displayname;
        private String uid;

        public int getIsLogin() {
            return isLogin;
        }

        public void setIsLogin(int isLogin) {
            this.isLogin = isLogin;
        }

        public String getDisplayname() {
            return displayname;
        }

        public void setDisplayname(String displayname) {
            this.displayname = displayname;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Stores the decimal text, so a uid of 123 is held as "123", the same form the String
         * setter takes.
         */
        public void setUid(long uid) {
            this.uid = String.valueOf(uid);
        }
    }
}
