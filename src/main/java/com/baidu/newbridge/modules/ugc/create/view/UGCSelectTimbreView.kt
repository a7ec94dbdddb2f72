/*
 * A form row that shows the chosen voice for a piece of speech text and lets the user preview it.
 * Tapping the row opens a voice picker page for a result, and the returned VoiceModel is shown
 * through setSelectContent. Tapping the play area creates a new MMTTSObj each time to speak the
 * cleaned-up prologue text. The visibility of the Lottie view works as the only "playing" flag,
 * and resetPlayState clears it.
 */
package com.baidu.newbridge.modules.ugc.create.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.AppConfigManager
import com.baidu.newbridge.CollectionUtil
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.TTSCallback
import com.baidu.newbridge.modules.ugc.timbre.request.param.VoiceModel
import com.baidu.newbridge.utils.tts.mm.MMTTSObj
import com.baidu.yuexia.R

class UGCSelectTimbreView : BaseView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * pauseSpeech and releaseSpeech both just stop any current speech; the player object is kept.
     */
    fun pauseSpeech()  {
        ttsObj?.stop();
    }

    fun releaseSpeech()  {
        ttsObj?.stop();
    }

    private lateinit var titleTv: TextView
    private lateinit var playLayout: ConstraintLayout
    private lateinit var playIv: ImageView
    private lateinit var playLottieView: LottieAnimationView
    private lateinit var contentLayout: ConstraintLayout
    private lateinit var contentTv: TextView
    /**
     * Supplies the text to speak. When it is unset or empty, a configured or built-in default is
     * used.
     */
    var prologueInputView: UGCInputView? = null

    private var selectedVoice: VoiceModel? = null
    private var ttsObj: MMTTSObj? = null

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_ugc_select
    }

    override fun init(context: Context) {
        titleTv = findViewById(R.id.titleTv)
        playLayout = findViewById(R.id.playLayout)
        contentLayout = findViewById(R.id.contentLayout)
        playIv = findViewById(R.id.playIv)
        playLottieView = findViewById(R.id.playLottieView)
        contentTv = findViewById(R.id.contentTv)

        setOnClickListener { view ->
            openTimbrePicker(view)
        }

        // A visible Lottie view means loading or playing, so a second tap stops playback.
        playLayout.setOnClickListener { v ->
            if (playLottieView.visibility == View.VISIBLE) {
                // 停止播放
                resetPlayState()
            } else {
                // 开始播放
                playLottieView.visibility = View.VISIBLE
                playLottieView.setAnimation("lottie/loading_grey.json")
                playIv.visibility = View.GONE
                playLottieView.playAnimation()
                // Stops the previous player before replacing it, so two previews never speak at
                // once.
                ttsObj?.stop()
                ttsObj = MMTTSObj()
                ttsObj?.callback = (object : TTSCallback {
                    // Switches from the loading animation to the playing animation once speech
                    // actually begins.
                    override fun start() {
                        playLottieView.setAnimation("lottie/playing_unchecked.json")
                        playLottieView.playAnimation()
                    }

                    override fun stop() {
                        resetPlayState()
                    }
                })
                ttsObj?.play(getSpeechContent(), "", selectedVoice) { }
            }
        }
    }

    private fun openTimbrePicker(view: View?) {
        val obj = RouteRequest("ugc")
        obj.setPage("characterTimbre")
        // Passes the current voice and text so the picker can start from them.
        obj.addParams<VoiceModel>("intentData", selectedVoice)
        obj.addParams("content",getSpeechContent())
        ActivityLauncher.launchForResult(context, obj) { status, intent ->
            if (intent != null && status == Activity.RESULT_OK) {
                // `as?` yields null if the extra is missing or of another type, which clears the
                // selection and hides the play button.
                setSelectContent(intent.getSerializableExtra("intentData") as? VoiceModel)
            }
        }
        // Runs right after launching the picker, not after the result, so any preview stops as the
        // picker opens.
        resetPlayState()
    }

    private fun getSpeechContent(): String? {
        var content = prologueInputView?.inputContentString
        if(TextUtils.isEmpty(content)){
            content = AppConfigManager.instance.config?.app?.voiceDefault ?: "欢迎来到月匣，很高兴认识你"
        }
        // Removes each bracketed span and its brackets, for example "你好（笑）呀(hi)" becomes "你好呀". A
        // bracket with no closing partner is left in place.
        content = content?.replace(Regex("（[^）]*）"), "") // 中文全角括号
        content = content?.replace(Regex("\\([^)]*\\)"), "") // 英文半角括号
        return content
    }

    private fun resetPlayState() {
        playLottieView.visibility = View.GONE
        playIv.visibility = View.VISIBLE
        playLottieView.cancelAnimation()
        ttsObj?.stop()
    }

    /**
     * A null voice clears the label and hides the play button.
     */
    fun setSelectContent(voiceModel: VoiceModel?) {
        selectedVoice = voiceModel
        if (voiceModel == null) {
            contentTv.text = ""
            playLayout.visibility = View.GONE
            return
        } else {
            playLayout.visibility = View.VISIBLE
        }
        // More than one voice shows a fixed "mixed voices" label. Exactly one voice shows its
        // name. An empty list leaves the previous label unchanged.
        if (voiceModel.voiceList != null && voiceModel.voiceList?.size?:0 > 1) {
            contentTv.setText("混合音色")
        } else if (!CollectionUtil.isEmpty(voiceModel.voiceList)) {
            contentTv.setText(voiceModel.voiceList!![0].name)
        }
    }

    /**
     * Unlike setSelectContent, setting this property updates only the stored voice and leaves the
     * label and play button as they are.
     */
    var voiceModel: VoiceModel?
        get() = selectedVoice
        set(value) {
            this.selectedVoice = value
        }
}
