package com.baidu.newbridge.modules.main.main.home.view.chat

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.ConfigSwitch
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.OnTextPrintListener
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.SpeechManager
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.TtsHelper
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.newbridge.modules.main.main.home.view.chat.base.BaseChatOtherView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.newbridge.view.pop.OnTipOptionsListener
import com.baidu.newbridge.view.pop.TTSPopView
import com.baidu.newbridge.view.textview.typer.TypewriterView
import com.baidu.yuexia.R

class OtherTextView : BaseChatOtherView<OtherTextModel> {

    var text: String? = "OtherTextView"
    var scriptView: ScriptView? = null
    var typewriterView: TypewriterView? = null
    private var textObserver: Observer<String>? = null
    private var ttsPopView: TTSPopView? = null
    /**
     * Builds tracking params. Scene comes from the campaign when hosted in ScriptDetailActivity,
     * else "home"; rec_rank is the 1-based index and falls back to "1".
     */
    private fun buildReportParams(model: OtherTextModel): HashMap<String, Any?> {
        val data = scriptView?.scriptPresenter?.scriptModel
        val map = StatisticsUtil.buildScriptParams(data)
        val context = context
        if (context is ScriptDetailActivity) {
            context.fillCampaignParams(map!!)
        } else {
            map!!["visit_scene"] = "home"
        }
        if (ChatMode.TYPE_TALK == scriptView?.scriptPresenter?.chatMode) {
            map["script_mode"] = "chat"
        } else {
            map["script_mode"] = "immerse"
        }
        map["character_name"] = model.roleInfo?.role ?: ""
        map["msg"] = model.value
        map["msg_id"] = model.msgId
        map["rec_rank"] = StringUtils.valueOf(scriptView?.cIndex?.plus(1) ?: "1")
        return map
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun applyErrorStyle() {
        applyViewSize(
            tvErr,
            DensityUtil.dp2px(15.66f)
        )
    }

    /**
     * Fast-click is turned off here; it is shown or hidden only after printing finishes.
     */
    override fun isFastClickEnabled(): Boolean {
        return false
    }

    override fun playText(itemModel: OtherTextModel) {
        StatisticsUtil.trackClick("aitheatre_chat", "bubble_voice_playback", buildReportParams(itemModel))
    }

    override fun getContentLayoutId(context: Context): Int {
        return R.layout.view_chat_other_text
    }

    override fun initContentView(context: Context) {
        typewriterView = findViewById(R.id.type_writer_view)
    }

    override fun initListeners() {

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        unregisterTextObserver()
    }

    /**
     * The play-state value is "nothing" when idle, the item's hashCode while that item is
     * speaking, or "hashCode:loading" while it is loading. Any other value means another item is
     * active, so this bubble goes back to idle.
     */
    private fun onTtsStateChanged(
        owner: OtherTextView,
        itemModel: OtherTextModel,
        value: String
    ) {
        if (value == "nothing") {
            owner.lottiePlayingTTS?.visibility = View.GONE
            owner.lottiePlayingTTS?.cancelAnimation()
            if (TtsHelper.canShowPlay(itemModel)){
                owner.imPlay.visibility = View.VISIBLE
            } else {
                owner.imPlay.visibility = View.GONE
            }
            owner.imPlay.visibility = if (!TtsHelper.canShowPlay(itemModel)) View.GONE else View.VISIBLE
            owner.lottieLoading.visibility = View.GONE
            owner.lottieLoading.cancelAnimation()
        } else if (itemModel.hashCode().toString() == value) {
            // Posted so the guide popup is shown after the current state update has finished.
            owner.post {
                // 检查是否支持like并且选择弹窗
                showGuidePop()
            }
            owner.lottiePlayingTTS?.visibility = View.VISIBLE
            owner.lottiePlayingTTS?.playAnimation()
            owner.imPlay.visibility = View.GONE
            owner.lottieLoading.visibility = View.GONE
            owner.lottieLoading.cancelAnimation()
        } else if ("${itemModel.hashCode()}:loading" == value) {
            owner.lottiePlayingTTS?.visibility = View.GONE
            owner.lottiePlayingTTS?.cancelAnimation()
            owner.imPlay.visibility = View.GONE
            owner.lottieLoading.visibility = View.VISIBLE
            owner.lottieLoading.playAnimation()
        } else {
            owner.lottiePlayingTTS?.visibility = View.GONE
            owner.lottiePlayingTTS?.cancelAnimation()
            owner.imPlay.visibility = if (!TtsHelper.canShowPlay(itemModel)) View.GONE else View.VISIBLE
            owner.lottieLoading.visibility = View.GONE
            owner.lottieLoading.cancelAnimation()
        }
    }

    /**
     * The like guide shows only when the config switch is on and both stored flags are true.
     */
    private fun showGuidePop() {
        if (ConfigSwitch.isEnabled()) {
            if (PrefUtil.getBoolean("KEY_HOME_SEARCH_TIP", false)) {
                if (PrefUtil.getBoolean("SHOW_LIKE_LIST_GUIDE_POP", false)) {
                    ConfigSwitch.showLikeGuide()
                }
            }
        }
    }

    private fun onContentClick(owner: OtherTextView, v: View) {
        owner.onContentClickListener?.onClick(owner)
    }

    fun unregisterTextObserver() {
        if (textObserver != null) {
            val application = context.applicationContext as NewBridgeApplication
            val liveData = application.getSharedViewModel().getTextData()
            liveData.removeObserver(textObserver!!)
        }
    }


    /**
     * Rebinds a recycled bubble: closes any open popup, resets the play button, swaps the TTS
     * observer for one bound to this item, then sets up the text.
     */
    override fun setChildView(itemModel: OtherTextModel) {
        ttsPopView?.dismiss()

        if (TtsHelper.isTtsSupported(itemModel)) {
            if (TtsHelper.hasVoice(itemModel)) {
                StatisticsUtil.trackShow(
                    "aitheatre_chat",
                    "bubble_voice_playback",
                    buildReportParams(itemModel)
                )
                imPlay.visibility = View.VISIBLE
            } else {
                imPlay.visibility = View.GONE
            }
        } else {
            imPlay.visibility = View.GONE
        }

        // The old observer captured the previous item, so it must be removed before a new one is
        // made, or stale items would keep driving this view's icons.
        if (textObserver != null) {
            val application = context.applicationContext as NewBridgeApplication
            val liveData = application.getSharedViewModel().getTextData()
            liveData.removeObserver(textObserver!!)
        }
        textObserver = Observer<String> {
            onTtsStateChanged(this, itemModel, it)
        }
        val screenW: Int = DensityUtil.getScreenWidth(context)
        // Text width is 350/414 of the screen minus the view's padding, e.g. 1080 * 350 / 414 =
        // 913 px before padding.
        var maxWidth =
            screenW * 350 / 414 - typewriterView!!.paddingLeft - typewriterView!!.paddingRight
        // 不是沉浸模式, 限制最大宽度
        if (chatType[0] != ChatMode.TYPE_IMMERSE) {
            maxWidth =
                maxWidth - resources.getDimensionPixelSize(R.dimen.iOS30px) - resources.getDimensionPixelSize(
                    R.dimen.iOS5px
                )
        }

        typewriterView?.setMaxWidth(maxWidth)
        ttsPopView?.dismiss()

        if (!TextUtils.isEmpty(itemModel.value)) {
            typewriterView?.setOnClickListener {
                onContentClick(this, it)
            }
            typewriterView?.setOnLongClickListener {
                // In back mode, long press is taken but no popup opens.
                if (chatType[0] == ChatMode.TYPE_BACK) {
                    return@setOnLongClickListener true
                }
                val bitmap: Bitmap? = bgImageView?.scrollBlurImage?.bitmap
                ttsPopView = TTSPopView()
                ttsPopView?.setOnTipOptionsListener(object : OnTipOptionsListener {
                    override fun getStoryVersion(): String? =
                        onTipOptionsListener?.storyVersion

                    override fun isLastMsg(bean: BaseChatItemModel): Boolean? {
                        return onTipOptionsListener?.isLastMsg(itemModel)
                    }

                    override fun isPreview(): Boolean {
                        return onTipOptionsListener?.isPreview() ?: false
                    }

                    override fun onHuiSu(bean: BaseChatItemModel, isLike: Boolean): Boolean? {
                        return onTipOptionsListener?.onHuiSu(itemModel, isLike)
                    }

                    override fun onRewrite(bean: OtherTextModel) {
                        Log.d("TAG", "onRewrite: $itemModel")
                        Log.d(
                            "TAG",
                            "onRewrite: " + itemModel.scriptId + "," + itemModel.msgId
                        )
                        onTipOptionsListener?.onRewrite(itemModel)
                    }

                    override fun checkIsNewOtherText(bean: BaseChatItemModel): Boolean? {
                        return onTipOptionsListener?.checkIsNewOtherText(bean)
                    }
                })
                ttsPopView?.show(
                    this,
                    typewriterView,
                    itemModel.value,
                    itemModel.hashCode().toString() == SpeechManager.getInstance()
                        .getCurrentText(),
                    itemModel,
                    bitmap,
                    bgImageView,
                    true,
                    onGetDataListener?.traceMap()
                )
                return@setOnLongClickListener true
            }
            typewriterView?.setOnTextPrintListener(object : OnTextPrintListener {
                override fun onFinish() {
                    itemModel.onTextPrintListener?.onFinish()
                    if (itemModel.fastClickFlag) {
                        showFastClick(itemModel)

                    } else {
                        hideFastClick()
                    }


                }

                override fun onStart() {
                    itemModel.onTextPrintListener?.onStart()
                }
            })
            // Without a print listener, or in talk mode, the whole text is shown at once and the
            // fast-click state is set straight away; otherwise it is typed out after printTime and
            // set in onFinish.
            if (itemModel.onTextPrintListener == null || chatType[0] == ChatMode.TYPE_TALK) {
                typewriterView?.setMaxLines(Int.MAX_VALUE)
                typewriterView?.setDataAll(itemModel.value!!)
                if (itemModel.fastClickFlag) {
                    showFastClick(itemModel)
                } else {
                    hideFastClick()
                }
            } else {
                typewriterView?.setStartDelayTime(itemModel.printTime)
                typewriterView?.setData(itemModel.value!!)
            }
        }
        // Registered forever and not tied to a lifecycle, so it only stops through
        // unregisterTextObserver, which runs on detach and on the next bind.
        val application = context.applicationContext as NewBridgeApplication
        val liveData = application.getSharedViewModel().getTextData()
        liveData.observeForever(textObserver!!)
    }
}
