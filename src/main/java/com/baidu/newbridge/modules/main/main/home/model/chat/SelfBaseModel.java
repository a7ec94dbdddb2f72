package com.baidu.newbridge.modules.main.main.home.model.chat;

/**
 * A message the user sent.
 */
public class SelfBaseModel extends BaseChatItemModel {
}
