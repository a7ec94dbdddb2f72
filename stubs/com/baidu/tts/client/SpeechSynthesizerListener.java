// Stand-in for the Baidu TTS SDK's synthesizer listener, which can't be had: receives the events of
// each speak call, on the playing thread.
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSynthesizeEvent(SynthesizerResponse response);
}
