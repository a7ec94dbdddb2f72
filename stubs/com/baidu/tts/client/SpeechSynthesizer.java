// Stand-in for the Baidu TTS SDK's SpeechSynthesizer, which can't be had (its voices come from
// Baidu's servers). It makes a plain voice itself: each character of the text becomes a short
// tone whose pitch comes from the character and the speaker, punctuation a pause, and the sound
// plays through Android's AudioTrack. Events: SYNTHESIZE_START when playing begins, then
// SYNTHESIZE_STOP (synthesis done) and PLAY_FINISH when the sound has been played, or
// SYNTHESIZE_ERROR when it cannot play. stop() ends playing without an event.
package com.baidu.tts.client;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_PRODUCT_ID = "product_id";
    public static final String PARAM_KEY = "key";
    public static final String PARAM_SECRET_KEY = "secret_key";
    public static final String PARAM_ONLINE_SPEAKER = "online_speaker";
    public static final String PARAM_ONLINE_TIMEOUT = "online_timeout";
    /** Speed 0..15, 5 normal. */
    public static final String PARAM_SPEED = "speed";
    /** Pitch 0..15, 5 normal. */
    public static final String PARAM_PITCH = "pitch";

    private static final int SAMPLE_RATE = 16000;
    private static final int CHAR_MILLIS = 90;
    private static final int PAUSE_MILLIS = 200;

    private final Context context;
    private final Map<String, String> params = new HashMap<>();
    private SpeechSynthesizerListener listener;
    private boolean loaded;
    private PlayThread playThread;

    public SpeechSynthesizer(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * Needs the app key and secret, as the online engine does.
     */
    public TtsError loadOnlineTts() {
        if (TextUtils.isEmpty(params.get(PARAM_KEY)) || TextUtils.isEmpty(params.get(PARAM_SECRET_KEY))) {
            return new TtsError(TtsError.ERROR_NOT_INITIALIZED, "missing key");
        }
        loaded = true;
        return new TtsError(TtsError.OK, null);
    }

    /**
     * Stops what is playing, then plays the text. Returns at once; playing runs on its own thread.
     */
    public synchronized TtsError speak(TtsEntity entity) {
        if (!loaded) {
            return new TtsError(TtsError.ERROR_NOT_INITIALIZED, "not loaded");
        }
        String text = entity == null ? null : entity.getText();
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return new TtsError(TtsError.ERROR_EMPTY_TEXT, "empty text");
        }
        stop();
        short[] pcm = synthesize(text, intParam(PARAM_ONLINE_SPEAKER, 0), intParam(PARAM_SPEED, 5),
                intParam(PARAM_PITCH, 5));
        playThread = new PlayThread(text, pcm);
        playThread.start();
        return new TtsError(TtsError.OK, null);
    }

    public synchronized int stop() {
        PlayThread thread = playThread;
        playThread = null;
        if (thread != null) {
            thread.cancel();
        }
        return 0;
    }

    public synchronized int release() {
        stop();
        loaded = false;
        return 0;
    }

    private int intParam(String key, int defValue) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * A tone per character: the frequency is 180..580 Hz from the character's code, raised by the
     * speaker id and the pitch, held for 90 ms at speed 5 with a soft start and end.
     */
    static short[] synthesize(String text, int speaker, int speed, int pitch) {
        int charMillis = CHAR_MILLIS * 5 / Math.max(1, Math.min(15, speed));
        int total = 0;
        for (int i = 0; i < text.length(); i++) {
            total += isPause(text.charAt(i)) ? PAUSE_MILLIS : charMillis;
        }
        short[] pcm = new short[total * SAMPLE_RATE / 1000];
        int pos = 0;
        double shift = 1.0 + (speaker % 7) * 0.05 + (pitch - 5) * 0.04;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int millis = isPause(ch) ? PAUSE_MILLIS : charMillis;
            int samples = millis * SAMPLE_RATE / 1000;
            if (!isPause(ch)) {
                double freq = (180 + ch % 400) * shift;
                for (int s = 0; s < samples && pos + s < pcm.length; s++) {
                    double envelope = Math.min(1.0, Math.min(s, samples - s) / (SAMPLE_RATE * 0.01));
                    pcm[pos + s] = (short) (Math.sin(2 * Math.PI * freq * s / SAMPLE_RATE) * 8000 * envelope);
                }
            }
            pos += samples;
        }
        return pcm;
    }

    private static boolean isPause(char ch) {
        return Character.isWhitespace(ch) || "，。！？；：、,.!?;:…~～".indexOf(ch) >= 0;
    }

    private void post(SynthesizerResponse.SynthesizeType type, String text) {
        SpeechSynthesizerListener l = listener;
        if (l != null) {
            l.onSynthesizeEvent(new SynthesizerResponse(type, text));
        }
    }

    private class PlayThread extends Thread {
        private final String text;
        private final short[] pcm;
        private volatile boolean cancelled;
        private AudioTrack track;

        PlayThread(String text, short[] pcm) {
            super("tts-play");
            this.text = text;
            this.pcm = pcm;
        }

        void cancel() {
            cancelled = true;
            interrupt();
        }

        @Override
        public void run() {
            long duration = pcm.length * 1000L / SAMPLE_RATE;
            try {
                track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        Math.max(pcm.length * 2, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)),
                        AudioTrack.MODE_STREAM);
                post(SynthesizerResponse.SynthesizeType.SYNTHESIZE_START, text);
                long start = System.currentTimeMillis();
                track.play();
                int chunk = SAMPLE_RATE / 10;
                for (int offset = 0; offset < pcm.length && !cancelled; offset += chunk) {
                    track.write(pcm, offset, Math.min(chunk, pcm.length - offset));
                }
                // The write returns before the sound has been heard; wait for the rest of it.
                long left = duration - (System.currentTimeMillis() - start);
                if (left > 0 && !cancelled) {
                    Thread.sleep(left);
                }
            } catch (InterruptedException e) {
                cancelled = true;
            } catch (Exception e) {
                releaseTrack();
                if (!cancelled) {
                    post(SynthesizerResponse.SynthesizeType.SYNTHESIZE_ERROR, text);
                }
                return;
            }
            releaseTrack();
            if (!cancelled) {
                post(SynthesizerResponse.SynthesizeType.SYNTHESIZE_STOP, text);
                post(SynthesizerResponse.SynthesizeType.PLAY_FINISH, text);
            }
        }

        private void releaseTrack() {
            AudioTrack t = track;
            track = null;
            if (t != null) {
                try {
                    t.stop();
                } catch (Exception ignored) {
                }
                t.release();
            }
        }
    }
}
