package com.baidu.newbridge.modules.main.main.event

/**
 * The chat history changed (a message was sent), so the history list reloads when next shown.
 */
class RefreshHistoryEvent
