// Stand-in for the Baidu TTS SDK's SynthesizerResponse, which can't be had: one event of a speak
// call.
package com.baidu.tts.client;

public class SynthesizerResponse {

    public enum SynthesizeType {
        SYNTHESIZE_START,
        SYNTHESIZE_STOP,
        PLAY_FINISH,
        SYNTHESIZE_ERROR
    }

    private final SynthesizeType synthesizeType;
    private final String text;

    public SynthesizerResponse(SynthesizeType synthesizeType, String text) {
        this.synthesizeType = synthesizeType;
        this.text = text;
    }

    public SynthesizeType getSynthesizeType() {
        return synthesizeType;
    }

    public String getText() {
        return text;
    }
}
