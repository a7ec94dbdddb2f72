/*
 * Request body for the AI help-write of an image description. The caller fills in the character's
 * name, intro, prologue and setting, and puts the description written so far into prompt. Each
 * field is a plain nullable String with a getter, a setter and no checks, so unset fields stay
 * null.
 */
package com.baidu.newbridge.modules.ugc.ai.request.param;

import com.baidu.newbridge.utils.KeepAttr;

/**
 * AI help-write for the image description: the character's name, intro, prologue and setting, and
 * the description written so far.
 */
public class AiHelpWriteParam implements KeepAttr {
    private String name;
    private String intro;
    private String prologue;
    private String character;
    private String prompt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPrologue() {
        return prologue;
    }

    public void setPrologue(String prologue) {
        this.prologue = prologue;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
