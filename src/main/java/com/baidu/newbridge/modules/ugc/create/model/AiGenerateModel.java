/*
 * Reply of one AI field write. The creation page puts content into the field it asked for when
 * content is not empty, and does not read type.
 */
package com.baidu.newbridge.modules.ugc.create.model;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * Reply of the AI writing of one field: the field's type and the text written for it.
 */
public class AiGenerateModel implements KeepAttr {
    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
