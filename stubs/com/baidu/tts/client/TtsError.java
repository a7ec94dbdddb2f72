// Stand-in for the Baidu TTS SDK's TtsError, which can't be had: the result of a call; detailCode
// 0 is success.
package com.baidu.tts.client;

public class TtsError {
    public static final int OK = 0;
    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_EMPTY_TEXT = -2;

    private final int detailCode;
    private final String message;

    public TtsError(int detailCode, String message) {
        this.detailCode = detailCode;
        this.message = message;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }
}
