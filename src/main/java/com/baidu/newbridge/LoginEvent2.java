/*
 * The status is set once at construction and read through getStatus; compare it with the two
 * constants.
 */
package com.baidu.newbridge;

/**
 * Posted on the event bus when the user logs in (status 1) or out (status 0).
 */
public class LoginEvent2 {
    public static final int STATUS_LOGOUT = 0;
    public static final int STATUS_LOGIN = 1;

    private final int status;

    public LoginEvent2(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
