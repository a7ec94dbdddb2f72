/*
 * Gson model holding one word, read from preset_word.
 */
package com.baidu.newbridge.modules.square.model;

import com.baidu.newbridge.utils.KeepAttr;
import com.google.gson.annotations.SerializedName;

/**
 * The word suggested in the square search box.
 */
public class SquareSearchSuggestModel implements KeepAttr {
    /**
     * Null when the reply leaves the field out.
     */
    @SerializedName("preset_word")
    private String presetWord;

    public String getPresetWord() {
        return presetWord;
    }

    public void setPresetWord(String presetWord) {
        this.presetWord = presetWord;
    }
}
