package com.baidu.newbridge.modules.notification.request;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Summary of the interactive and system notifications shown on the message tab.
 */
public class NotificationHomeParam implements KeepAttr {
}
