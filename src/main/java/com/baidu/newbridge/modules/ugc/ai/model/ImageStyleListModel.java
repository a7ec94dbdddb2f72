/*
 * Serializable as well as a Gson model so it can travel in an Intent extra. That needs every
 * AiStyle in the list to be Serializable too, which it is.
 */
package com.baidu.newbridge.modules.ugc.ai.model;

import com.baidu.newbridge.modules.ugc.ai.model.aIcharacter.AiStyle;
import com.baidu.newbridge.utils.KeepAttr;

import java.io.Serializable;
import java.util.List;

/**
 * The drawing styles offered for AI images; also passed to UgcAiActivity as INTENT_INIT_MODEL.
 */
public class ImageStyleListModel implements KeepAttr, Serializable {
    /**
     * Null when the reply has no list field.
     */
    private List<AiStyle> list;

    public List<AiStyle> getList() {
        return list;
    }

    public void setList(List<AiStyle> list) {
        this.list = list;
    }
}
