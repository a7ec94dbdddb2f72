/*
 * Maps each kind of chat content to the type string the server sends for it.
 */
package com.baidu.newbridge.modules.main.main.home.enums

/**
 * Type of a chat content, as the server names it.
 */
enum class ContentType(val type: String) {
    TEXT("text"),
    IMAGE("image"),
    MEME("meme"),
    VIDEO("video")
}
