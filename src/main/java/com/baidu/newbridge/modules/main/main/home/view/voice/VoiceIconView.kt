/*
 * Shows the voice on/off icon for one script item and decides whether its BlurBgImageView may play
 * audio. bindBlurView installs a MediaPlayListener that switches between the static icon and a
 * Lottie animation as playback starts, pauses and resumes. Its canPlay answers from the pager
 * page, the call-stop and pending-resume flags, and the voice state. setData resets the state from
 * the saved auto-voice setting. After that, taps, updateVoiceState and SwitchEvent from the event
 * bus flip voiceOff, seek the audio and notify onVoiceViewClickListener. init registers with the
 * event bus, and unregisterEventBus undoes that.
 */
package com.baidu.newbridge.modules.main.main.home.view.voice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.MediaPlayListener
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.SwitchEvent
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.modules.main.main.home.model.list.ScriptListItemModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView
import com.baidu.yuexia.R
import org.greenrobot.eventbus.ThreadMode

/**
 * 脚本里的语音按钮
 * 语音开关默认根据自动播放设置，点击只针对本条播放，不会修改全局的语音设置
 */
class VoiceIconView : BaseView {
    var scriptView: ScriptView? = null//脚本的主页面，作为传递参数
    private var blurBgImageView: BlurBgImageView? = null
    var viewPager: ViewPager2? = null
    var cIndex = 0
    private var listItemModel: ScriptListItemModel? = null
    private lateinit var voiceLottieAnim: LottieAnimationView
    private lateinit var voiceIv: ImageView
    /**
     * True when this item's voice is muted. setData resets it from the auto-voice setting.
     */
    private var voiceOff = false
    /**
     * Set only around the seekAudioTo call that turns voice on, so a canPlay check made during
     * that call skips the switch checks.
     */
    private var toggling = false
    private var noCheckSwitch = false // 是否校验总开关
    var onVoiceViewClickListener: ((Boolean) -> Unit)? = null
    fun bindBlurView(blurBgImageView: BlurBgImageView) {
        blurBgImageView.addPreDrawView(findViewById<View>(R.id.voiceBtnLayout), DensityUtil2.dp2px(30f))
        this.blurBgImageView = blurBgImageView
        blurBgImageView.setOnMediaPlayListener(object : MediaPlayListener {
            override fun onStart(to: String) {
                visibility = View.VISIBLE
                voiceIv.visibility = View.INVISIBLE
                voiceLottieAnim.resumeAnimation()
                voiceLottieAnim.visibility = View.VISIBLE
            }

            override fun onStop(to: String) {
            }

            override fun onPause(to: String, time: Int) {
                voiceIv.setImageResource(R.drawable.icon_voice_close)
                voiceIv.visibility = View.VISIBLE
                voiceLottieAnim.visibility = View.INVISIBLE
                voiceLottieAnim.cancelAnimation()
                // Keeps the pause position on the current item model.
                listItemModel?.pauseTime = time
            }

            override fun onResume(to: String) {
                voiceIv.visibility = View.INVISIBLE
                voiceLottieAnim.resumeAnimation()
                voiceLottieAnim.visibility = View.VISIBLE
            }

            override fun onComplete(to: String) {
                visibility = View.VISIBLE
            }

            override fun canPlay(to: String): Boolean {
                // When a pager is set, only the page at cIndex may play. Without a pager this
                // check is skipped.
                if (viewPager != null) {
                    if (viewPager == null || viewPager!!.currentItem != cIndex) {
                        return false
                    }
                }
                if (scriptView?.homeBottomView?.isCallStop == true) {
                    return false
                }
                if(blurBgImageView?.isPendingResume == true){
                    return false
                }
                // The page, call-stop and pending-resume checks above block playback first. Past
                // those, a toggle in progress allows play, and noCheckSwitch makes this item's
                // voiceOff decide. Otherwise the saved auto-voice setting decides alone, even if
                // voiceOff is true. Example: auto-voice off, noCheckSwitch false and not toggling
                // gives false.
                if (!toggling) {
                    if (noCheckSwitch) {
                        return !voiceOff
                    }
                    if (!PrefUtil.getBoolean(
                            "KEY_SETTING_AUTO_VOICE",
                            false
                        )
                    ) {
                        return false
                    }
                }
                return true
            }
        })
    }
    // 0关闭语音，1开启语音
    fun updateVoiceState(playStatus: Int) {
        // Any value other than 0 or 1 leaves voiceOff unchanged, but toggling is still cleared and
        // the listener still gets the current state.
        when (playStatus) {
            1 -> {
                toggling = true
                voiceOff = false
                blurBgImageView?.seekAudioTo(0, true)
            }
            0 -> {
                voiceOff = true
                blurBgImageView?.seekAudio(0)
            }
        }
        toggling = false
        onVoiceViewClickListener?.invoke(voiceOff)
    }

    fun isNoCheckSwitch(): Boolean {
        return noCheckSwitch
    }

    fun unregisterEventBus(){
        EventBusHelper.getDefault().unregister(this)
    }


    companion object {
        /**
         * Turning on sets toggling around seekAudioTo(0, true), and turning off calls
         * seekAudio(0). Example: with voiceOff true, audio seeks to 0, voiceOff becomes false and
         * the listener receives false.
         */
        private fun onVoiceIconClick(voiceIconView: VoiceIconView, view: View?) {
            if (voiceIconView.voiceOff) {
                voiceIconView.toggling = true
                voiceIconView.blurBgImageView?.seekAudioTo(0, true)
            } else {
                voiceIconView.blurBgImageView?.seekAudio(0)
            }
            voiceIconView.voiceOff = !voiceIconView.voiceOff
            voiceIconView.toggling = false
            voiceIconView.onVoiceViewClickListener?.invoke(voiceIconView.voiceOff)
        }
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context, attributeSet
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    )

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_item_voice_icon
    }

    override fun init(context: Context?) {
        voiceIv = findViewById(R.id.voiceIv)
        voiceLottieAnim = findViewById(R.id.voiceLottieAnim)
        voiceLottieAnim.setAnimation("lottie/voice_play.json")
        setOnClickListener { view: View? ->
            onVoiceIconClick(
                this,
                view
            )
        }
        // Stays registered, and keeps receiving SwitchEvent, until unregisterEventBus is called.
        EventBusHelper.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SwitchEvent) {
        // Opening only updates the icon and flag and starts nothing. Closing also calls
        // seekAudio(0).
        val openAudio = event.isOpen()
        if (openAudio) {
            voiceIv.setImageResource(R.drawable.icon_voice_open)
            voiceOff = false
        } else {
            voiceIv.setImageResource(R.drawable.icon_voice_close)
            voiceOff = true
            blurBgImageView?.seekAudio(0)
        }
    }

    fun setNoCheckSwitch(noCheckSwitch: Boolean) {
        this.noCheckSwitch = noCheckSwitch
    }

    fun setData(listItemModel: ScriptListItemModel?) {
        visibility = View.VISIBLE
        toggling = false
        // noCheckSwitch is cleared here, so setNoCheckSwitch must be called after setData to take
        // effect.
        noCheckSwitch = false
        this.listItemModel = listItemModel
        val autoVoice = PrefUtil.getBoolean(
            "KEY_SETTING_AUTO_VOICE",
            false
        )
        // Both branches show the static icon and stop the animation. Only the icon image and
        // voiceOff differ.
        if (!autoVoice) {
            voiceOff = true
            voiceIv.setImageResource(R.drawable.icon_voice_close)
            voiceIv.visibility = View.VISIBLE
            voiceLottieAnim.visibility = View.INVISIBLE
            voiceLottieAnim.cancelAnimation()
        } else {
            voiceOff = false
            voiceIv.setImageResource(R.drawable.icon_voice_open)
            voiceIv.visibility = View.VISIBLE
            voiceLottieAnim.visibility = View.INVISIBLE
            voiceLottieAnim.cancelAnimation()
        }
    }
}
