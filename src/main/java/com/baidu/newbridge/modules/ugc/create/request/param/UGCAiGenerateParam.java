/*
 * Request body for AI writing of one field on the creation page. type selects which field is
 * written, prompt carries the text it starts from, and the four remaining strings are optional
 * extras. Every field is a nullable String set through its setter with no checks, so unset ones go
 * out as null.
 */
package com.baidu.newbridge.modules.ugc.create.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * AI writing of one field of the creation page: type names the field, prompt carries what the
 * writing starts from; style, size, ratio and extra are optional.
 */
public class UGCAiGenerateParam implements KeepAttr {
    private String type;
    private String prompt;
    private String style;
    private String size;
    private String ratio;
    private String extra;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
