package com.baidu.newbridge.modules.main.main.event

/**
 * The unread message counts may have changed; the message list reloads its first page.
 */
class RefreshUnreadMsgEvent
