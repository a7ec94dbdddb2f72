/*
 * Reads chat messages aloud and mirrors the playback state into the shared view model and
 * registered TTSCallback listeners. When the speaking role has a positive numeric voice id, speak
 * uses the online SpeechSynthesizer; otherwise it uses an MMTTSObj. init must run first, because
 * it builds the synthesizer with its listener and looks up the view model. Start and finish events
 * from either engine are posted to the main looper. There publishStartEvent republishes
 * currentText and notifies listeners. publishFinishEvent resets state, runs the pending finish
 * callback once, then notifies listeners.
 */
package com.baidu.newbridge

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView
import com.baidu.newbridge.utils.tts.mm.MMTTSObj
import com.baidu.newbridge.viewmodel.SharedViewModel
import com.baidu.tts.chainofresponsibility.logger.LoggerProxy
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SynthesizerResponse
import com.baidu.tts.client.TtsEntity
import com.baidu.tts.client.TtsMode
import java.io.File

object SpeechManager {

    private var viewModel: SharedViewModel? = null
    /**
     * Set from needToast on each speak call and cleared once the error toast has been shown, so an
     * error toasts at most once per call.
     */
    private var errorToastPending = false
    private var mmTtsObj: MMTTSObj? = null
    private var speaking = false
    /**
     * Read through shouldSpeak; when false, speak only runs its callback.
     */
    private var enabled = true
    /**
     * One-shot completion callback for the current speak call; clearState invokes it and then
     * nulls it.
     */
    private var playFinishCallback: (() -> Unit)? = null
    private var synthesizer: SpeechSynthesizer? = null

    private var cacheDir: String? = null

    /**
     * Written by speak and stop, and read inside posted main-thread runnables.
     */
    @Volatile
    private var currentText: String = ""

    /**
     * addListener skips duplicates, and the lists are walked on the main thread when events are
     * published.
     */
    private val listeners = mutableListOf<TTSCallback>()

    private fun applyProductId(synth: SpeechSynthesizer) {
        synth.setParam(SpeechSynthesizer.PARAM_PRODUCT_ID, "YOUR_PRODUCT_ID")
    }

    private fun assignCurrentText(text: String) {
        this.currentText = text
    }

    private fun applyVoiceId(voiceId: Int) {
        synthesizer?.setParam(SpeechSynthesizer.PARAM_ONLINE_SPEAKER, voiceId.toString())
    }

    /**
     * Posts false to the unpeek flag and then "<text>:loading" to the text data. For example,
     * currentText "12345" yields "12345:loading". An empty currentText skips the loading post.
     */
    private fun announceSpeakingState() {
        speaking = true
        viewModel?.getUnPeekFlag()?.postValue(false)
        val watermark = getCurrentText()
        if (watermark.isEmpty()) {
            return
        }
        viewModel?.getTextData()?.postValue("$watermark:loading")
    }

    /**
     * The listener maps SYNTHESIZE_START to a start event, and maps SYNTHESIZE_STOP, PLAY_FINISH
     * and SYNTHESIZE_ERROR to a finish event. The product id and online settings are applied after
     * the listener is attached.
     */
    private fun configureSynthesizer(context: Context) {
        synthesizer = SpeechSynthesizer(context)
        synthesizer?.run {
            setSpeechSynthesizerListener { response ->
                when (response.synthesizeType) {
                    SynthesizerResponse.SynthesizeType.SYNTHESIZE_START -> postStartEvent()

                    SynthesizerResponse.SynthesizeType.SYNTHESIZE_STOP, SynthesizerResponse.SynthesizeType.PLAY_FINISH -> {
                        if (errorToastPending && response.synthesizeType == SynthesizerResponse.SynthesizeType.SYNTHESIZE_ERROR) {
                            errorToastPending = false
                            ToastUtil.showToast("网络错误，请稍后重试")
                        }
                        postFinishEvent()
                    }

                    SynthesizerResponse.SynthesizeType.SYNTHESIZE_ERROR -> {
                        // On an error, a network-error toast is shown only when the current speak
                        // call asked for one, then the flag is cleared.
                        if (errorToastPending && response.synthesizeType == SynthesizerResponse.SynthesizeType.SYNTHESIZE_ERROR) {
                            errorToastPending = false
                            ToastUtil.showToast("网络错误，请稍后重试")
                        }
                        postFinishEvent()
                    }

                    else -> {}
                }
            }
            applyProductId(this)
            configureOnline(this)
        }
    }

    private fun postStartEvent() {
        // Publishing runs on the main thread, so listener callbacks always arrive there.
        Handler(Looper.getMainLooper()).post {
            publishStartEvent()
        }
    }

    private fun publishStartEvent() {
        publishCurrentText()

        for (cb in listeners) {
            cb.start()
        }
    }

    private fun postFinishEvent() {
        Handler(Looper.getMainLooper()).post {
            publishFinishEvent()
        }
    }

    private fun publishFinishEvent() {
        clearState()
        for (cb in listeners) {
            cb.stop()
        }
    }

    private fun shouldSpeak(): Boolean {
        return enabled
    }

    // Drops every character between an opening and a closing parenthesis (half- or full-width)
    private fun filterBracketText(raw: String): String {
        // skipDepth acts as an on/off flag, not a nesting counter. "a(b(c)d)e" becomes "ade": the
        // first closing bracket resumes output, and the second is simply dropped. An unmatched
        // closing bracket is removed, and an unclosed opening bracket drops the rest of the
        // string.
        val output = StringBuilder()
        var skipDepth = 0
        for (ch in raw) {
            when (ch) {
                '(', '（' -> {
                    skipDepth = 1
                    continue
                }

                ')', '）' -> {
                    skipDepth = 0
                    continue
                }

                else -> {
                    if (skipDepth == 0) {
                        output.append(ch)
                    }
                }
            }
        }
        val cleaned = output.toString()
        return cleaned
    }

    private fun locateSharedViewModel(app: Application) {
        viewModel = (app as NewBridgeApplication).getSharedViewModel()
    }

    private fun prepareCacheDirectory(context: Context) {
        // Only the path string under filesDir is stored here.
        val path = context.filesDir.path + File.separator + "baiduTTS"
        cacheDir = path
    }

    /**
     * Turns on library logging and then builds the synthesizer, so calling init is what creates
     * the engine.
     */
    private fun enableLogging(context: Context) {
        LoggerProxy.printable(true)
        LoggerProxy.saveNativeLogFile("PRINTF:1")
        configureSynthesizer(context)
    }

    private fun clearState() {
        // Marks playback as over, posts true to the unpeek flag and "nothing" to the text data,
        // and leaves currentText as "nothing". It then fires and clears playFinishCallback, so
        // stop and finish events cannot run that callback twice.
        speaking = false
        assignCurrentText("")
        viewModel?.getUnPeekFlag()?.postValue(true)
        assignCurrentText("nothing")
        viewModel?.getTextData()?.postValue("nothing")
        playFinishCallback?.invoke()
        playFinishCallback = null
    }

    private fun publishCurrentText() {
        viewModel?.getTextData()?.postValue(getCurrentText())
    }

    private fun configureOnline(synth: SpeechSynthesizer) {
        // Sets the credentials, a default online speaker and a timeout, then loads the online
        // engine; a per-message voice set by applyVoiceId overrides the speaker.
        synth.setParam(SpeechSynthesizer.PARAM_KEY, "YOUR_TTS_KEY")
        synth.setParam(SpeechSynthesizer.PARAM_SECRET_KEY, "YOUR_TTS_SECRET_KEY")
        synth.setParam(SpeechSynthesizer.PARAM_ONLINE_SPEAKER, "6566")
        synth.setParam(SpeechSynthesizer.PARAM_ONLINE_TIMEOUT, "10000")
        val result = synth.loadOnlineTts()
        result.detailCode
    }

    fun speak(
            txt: String,
            data: BaseChatItemModel,
            imgRef: BlurBgImageView?,
            needToast: Boolean = false,
            callBack: () -> Unit
    ) {
        // Any MMTTSObj playback is stopped and dropped first, so the mmTtsObj null check further
        // down reflects only this call.
        errorToastPending = needToast
        mmTtsObj?.stop()
        mmTtsObj = null
        // Messages other than OtherTextModel, or a disabled manager, complete at once without
        // touching playback state.
        if (!shouldSpeak() || data !is OtherTextModel) {
            callBack.invoke()
            return
        }
        playFinishCallback = callBack
        // Stops the online engine so a new message replaces the old one rather than queuing behind
        // it.
        synthesizer?.stop()
        val roleInfo = data.roleInfo
        val voiceId = roleInfo?.voiceId ?: 0
        // A role with no numeric voice, no mm voice id and no ugc voice cannot be spoken, so the
        // callback runs immediately and is not kept for later.
        if (voiceId <= 0 && TextUtils.isEmpty(data.roleInfo?.mmVoiceId) && data.roleInfo?.ugcMMVoice == null) {
            callBack.invoke()
            playFinishCallback = null
            return
        }
        if (voiceId > 0) {
            applyVoiceId(voiceId)
        } else {
            mmTtsObj = MMTTSObj()
            // The MMTTSObj's start and stop are routed into the same posted events as the
            // synthesizer, so observers see one event flow whichever engine speaks.
            mmTtsObj?.setListener(object : TTSCallback {
                override fun start() {
                    postStartEvent()
                }

                override fun stop() {
                    postFinishEvent()
                }
            })
            mmTtsObj?.speak(
                    filterBracketText(txt),
                    data.roleInfo?.mmVoiceId,
                    data.roleInfo?.ugcMMVoice,
                    callBack
            )
        }

        // The message's hash becomes currentText, so the "<hash>:loading" and plain "<hash>" text
        // posts identify which message is playing.
        assignCurrentText(data.hashCode().toString())
        announceSpeakingState()
        // The online engine is used only when no MMTTSObj was created above, meaning a positive
        // voiceId was applied.
        if (mmTtsObj == null) {
            val result = synthesizer?.speak(TtsEntity(filterBracketText(txt), TtsMode.ONLINE))
            result?.detailCode
        }
    }

    /**
     * from is not used; any current speech is stopped.
     */
    fun stop(from: Int) {
        // Stops the synthesizer, clears state synchronously (which runs any pending finish
        // callback), then stops the MMTTSObj.
        synthesizer?.stop()
        clearState()
        mmTtsObj?.stop()

    }

    fun addListener(callback: TTSCallback) {
        if (!listeners.contains(callback)) {
            listeners.add(callback)
        }
    }

    fun clearListeners() {
        listeners.clear()
    }

    fun getInstance(): SpeechManager {
        // Returns the object itself for callers that expect a getInstance accessor.
        return this
    }

    fun getCurrentText(): String {
        return currentText
    }

    fun init(context: Context) {
        // Order matters: the synthesizer is created inside enableLogging, and the view model is
        // fetched from the application context, which must be a NewBridgeApplication.
        prepareCacheDirectory(context)
        enableLogging(context)
        locateSharedViewModel(context.applicationContext as Application)
    }

    fun isSpeaking(): Boolean {
        return speaking
    }

    fun removeListener(callback: TTSCallback?) {
        // A null callback is ignored, and removing an unregistered callback does nothing.
        if (callback == null) {
            return
        }
        if (listeners.contains(callback)) {
            listeners.remove(callback)
        }
    }
}
