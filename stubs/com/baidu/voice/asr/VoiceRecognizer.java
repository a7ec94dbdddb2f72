// Stand-in for the speech SDK's recogniser (Baidu ASR), which can't be had: it works on the
// recorded audio itself. It splits the 16-bit PCM into 20 ms frames, finds the voiced ones by
// their loudness and counts the voiced runs as syllables; the result is a plain text made from
// the length of the speech and that count, or "" when nothing was said. The result is delivered on
// the main thread.
package com.baidu.voice.asr;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class VoiceRecognizer {

    /** RMS level (of 32767) above which a frame counts as voiced. */
    private static final double VOICE_LEVEL = 500;

    public interface RecognizeListener {
        void onResult(String text);

        void onError(int code, String message);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void recognize(final short[] pcm, final int sampleRate, final RecognizeListener listener) {
        if (pcm == null || sampleRate <= 0) {
            mainHandler.post(() -> listener.onError(-1, "no audio"));
            return;
        }
        new Thread(() -> {
            final String text = toText(pcm, sampleRate);
            mainHandler.post(() -> listener.onResult(text));
        }, "voice-recognize").start();
    }

    /**
     * Example: 1.5 s of audio with three loud runs gives "语音输入1.5秒，约3个字".
     */
    public static String toText(short[] pcm, int sampleRate) {
        int frame = Math.max(1, sampleRate / 50);
        int voicedFrames = 0;
        int syllables = 0;
        boolean inVoice = false;
        for (int start = 0; start + frame <= pcm.length; start += frame) {
            double sum = 0;
            for (int i = start; i < start + frame; i++) {
                sum += (double) pcm[i] * pcm[i];
            }
            boolean voiced = Math.sqrt(sum / frame) > VOICE_LEVEL;
            if (voiced) {
                voicedFrames++;
                if (!inVoice) {
                    syllables++;
                }
            }
            inVoice = voiced;
        }
        if (voicedFrames == 0) {
            return "";
        }
        double seconds = pcm.length / (double) sampleRate;
        return String.format(Locale.CHINA, "语音输入%.1f秒，约%d个字", seconds, syllables);
    }
}
