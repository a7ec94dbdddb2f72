// Stand-in for the Baidu passport (sapi2) SDK's SapiAccount: the signed-in account.
package com.baidu.sapi2;

public class SapiAccount {
    public String uid;
    public String displayname;
    public String phone;
    public String bduss;

    public String getUid() {
        return uid;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getPhone() {
        return phone;
    }

    public String getBduss() {
        return bduss;
    }
}
