// Stand-in for the Baidu TTS SDK's TtsEntity, which can't be had: a text to speak and its mode.
package com.baidu.tts.client;

public class TtsEntity {
    private final String text;
    private final TtsMode mode;

    public TtsEntity(String text, TtsMode mode) {
        this.text = text;
        this.mode = mode;
    }

    public String getText() {
        return text;
    }

    public TtsMode getMode() {
        return mode;
    }
}
