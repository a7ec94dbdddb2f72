// Stand-in for the Baidu TTS SDK's TtsMode, which can't be had: how a text is synthesized.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    OFFLINE,
    MIX
}
