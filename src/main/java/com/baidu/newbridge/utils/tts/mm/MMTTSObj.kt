/*
 * Plays a text through the online speech synthesizer, picking a speaker from a voice name and
 * adjusting speed and pitch from a VoiceModel. speak silently ends any running playback, creates a
 * fresh synthesizer and keeps it as the current one. Synthesizer events are posted to the main
 * thread and acted on only while that synthesizer is still current. finish releases the
 * synthesizer and reports the result once, while stop releases it without any report.
 */
package com.baidu.newbridge.utils.tts.mm

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.baidu.newbridge.TTSCallback
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.ugc.timbre.BaseApiCallback
import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceModel
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SynthesizerResponse
import com.baidu.tts.client.TtsEntity
import com.baidu.tts.client.TtsMode

/**
 * One playback of a text in a voice that is not a synthesizer speaker id: a role's mmVoiceId or a
 * voice the author made (speed and pitch of a VoiceModel). Each object plays once; a new text needs
 * a new object, and stop() ends it. Start and end reach the TTSCallback (callback), the end also
 * the BaseApiCallback, all on the main thread.
 */
class MMTTSObj {
    var callback: TTSCallback? = null
    private var apiCallback: BaseApiCallback? = null
    private var synthesizer: SpeechSynthesizer? = null
    /**
     * Belongs to the current playback only, and stop and finish both clear it, so it runs at most
     * once.
     */
    private var done: (() -> Unit)? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setListener(listener: TTSCallback?) {
        callback = listener
    }

    fun setCallback(callback: BaseApiCallback?) {
        apiCallback = callback
    }

    /**
     * An empty text or no context ends at once with a failure.
     */
    fun speak(text: String?, mmVoiceId: String?, voice: VoiceModel?, done: () -> Unit) {
        // A replaced playback ends silently: its synthesizer is released and its done is never
        // called.
        stop()
        this.done = done
        val context = NewBridgeApplication.context
        if (TextUtils.isEmpty(text) || context == null) {
            finish(false, "empty text")
            return
        }
        val synth = SpeechSynthesizer(context)
        synthesizer = synth
        synth.setParam(SpeechSynthesizer.PARAM_KEY, "YOUR_TTS_KEY")
        synth.setParam(SpeechSynthesizer.PARAM_SECRET_KEY, "YOUR_TTS_SECRET_KEY")
        // The speaker comes from speakerOf, so the same voice name always picks the same speaker.
        synth.setParam(SpeechSynthesizer.PARAM_ONLINE_SPEAKER, speakerOf(mmVoiceId).toString())
        if (voice != null) {
            // speed is kept as rate x 10 (10 = normal) and pitch in semitones around 0; the
            // synthesizer takes 0..15 with 5 as normal for both.
            val speed = voice.speed ?: 10
            val pitch = voice.pitch ?: 0
            // Example: speed 10 gives 5 and pitch 0 gives 5; pitch 4 gives 7; pitch -12 gives -1,
            // clamped to 0; speed 40 gives 20, clamped to 15. Division truncates toward zero, so
            // pitch 1 or -1 stays 5.
            synth.setParam(SpeechSynthesizer.PARAM_SPEED, (speed / 2).coerceIn(0, 15).toString())
            synth.setParam(SpeechSynthesizer.PARAM_PITCH, (5 + pitch / 2).coerceIn(0, 15).toString())
        }
        synth.setSpeechSynthesizerListener { response ->
            mainHandler.post { onEvent(synth, response.synthesizeType) }
        }
        synth.loadOnlineTts()
        val result = synth.speak(TtsEntity(text, TtsMode.ONLINE))
        // A non-zero detail code means speak was refused at once, so the playback fails here
        // without waiting for any event.
        if (result.detailCode != 0) {
            finish(false, result.message)
        }
    }

    /**
     * The same as speak; the preview of a voice.
     */
    fun play(text: String?, mmVoiceId: String?, voice: VoiceModel?, done: () -> Unit) {
        speak(text, mmVoiceId, voice, done)
    }

    /**
     * Ends playback without calling anything back.
     */
    fun stop() {
        synthesizer?.release()
        synthesizer = null
        done = null
    }

    private fun onEvent(synth: SpeechSynthesizer, type: SynthesizerResponse.SynthesizeType) {
        // Events of a playback that was stopped or replaced are dropped.
        if (synth !== synthesizer) {
            return
        }
        when (type) {
            SynthesizerResponse.SynthesizeType.SYNTHESIZE_START -> callback?.start()
            SynthesizerResponse.SynthesizeType.PLAY_FINISH -> finish(true, null)
            SynthesizerResponse.SynthesizeType.SYNTHESIZE_ERROR -> finish(false, "synthesize error")
            else -> {}
        }
    }

    /**
     * With a TTSCallback set, its stop() is the end signal and done is not called, so a caller that
     * waits on both hears the end once.
     */
    private fun finish(success: Boolean, message: String?) {
        synthesizer?.release()
        synthesizer = null
        // The done callback and the synthesizer are cleared before any callback runs, so a
        // callback that starts a new playback keeps its own state.
        val doneCallback = done
        done = null
        if (success) {
            apiCallback?.onSuccess(null)
        } else {
            // Failures reach the BaseApiCallback with code -1 and the message given.
            apiCallback?.onFailure(-1, message)
        }
        val listener = callback
        if (listener != null) {
            listener.stop()
        } else {
            doneCallback?.invoke()
        }
    }

    companion object {
        /**
         * A voice name maps to a fixed speaker of the synthesizer.
         */
        private fun speakerOf(mmVoiceId: String?): Int {
            if (TextUtils.isEmpty(mmVoiceId)) {
                return 0
            }
            // Masking the sign bit keeps the hash non-negative, so the speaker is in 0..99. For
            // example, a hash of -5 masks to 2147483643 and gives 43. An empty or null name gives
            // 0.
            return (mmVoiceId!!.hashCode() and 0x7fffffff) % 100
        }
    }
}
