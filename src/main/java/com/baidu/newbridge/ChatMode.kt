/*
 * Names the three display modes; no behaviour is attached to them here.
 */
package com.baidu.newbridge

/**
 * 剧本聊天的展示模式：沉浸模式、对话模式、回溯模式
 */
enum class ChatMode {
    TYPE_IMMERSE,
    TYPE_TALK,
    TYPE_BACK
}
