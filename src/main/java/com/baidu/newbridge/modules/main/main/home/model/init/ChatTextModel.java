/*
 * Holds a content's plain text. InitChatItemModel.Deserializer copies value into an OtherTextModel
 * whose own value is empty.
 */
package com.baidu.newbridge.modules.main.main.home.model.init;

import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;

/**
 * The plain text of a chat content.
 */
public class ChatTextModel implements KeepAttr, Serializable {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
