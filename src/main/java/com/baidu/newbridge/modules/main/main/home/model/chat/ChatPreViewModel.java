package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * Marker row at the top of the list while a script is opened in preview.
 */
public class ChatPreViewModel extends BaseChatItemModel {
}
