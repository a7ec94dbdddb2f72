/*
 * Renders a chat message from the other side: avatar, role name, a loading animation, an error row
 * with retry, a fast-click animation, a reply-suggestion icon, a play area for speech and, in back
 * mode, a checkbox that marks one message. initView binds the shared views and inserts the
 * subclass content layout. setChatInfo must run before setContentData, because setContentData
 * reads the lateinit chatType and checkedPositionArr. setContentData then sets the common state
 * before handing over to setChildView. Callbacks are lateinit, so each one must be set before the
 * event that invokes it, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.lottie.LottieAnimationView
import com.baidu.crm.customui.add.AddFrameLayout
import com.baidu.crm.customui.imageview.CircleImageView
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.ChatMode
import com.baidu.newbridge.DensityUtil
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.SpeechManager
import com.baidu.newbridge.StatisticsUtil
import com.baidu.newbridge.StringUtils
import com.baidu.newbridge.AnimUtils
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherBaseModel
import com.baidu.newbridge.modules.main.main.home.model.chat.OtherTextModel
import com.baidu.newbridge.modules.main.main.home.view.ClippedView
import com.baidu.newbridge.modules.main.main.home.view.chat.OtherTextView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.newbridge.view.pop.TipPopView
import com.baidu.yuexia.R

/**
 * Subclasses supply the content layout id, its initialisation, the model-specific binding and text
 * playback.
 */
abstract class BaseChatOtherView<T : OtherBaseModel> : BaseChatItemView<T> {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var tvLoadingBg: TextView? = null
    lateinit var loading: LottieAnimationView
    lateinit var layout: AddFrameLayout
    lateinit var chatType: Array<ChatMode>
    /**
     * Slot 0 holds the checked position, or -1 for none; slot 1 holds the previous value of slot
     * 0; slot 2 is read only to hide one checkbox. The array comes from setChatInfo, so every view
     * given the same array sees these writes.
     */
    lateinit var checkedPositionArr: IntArray
    private lateinit var onFastClickCallback: (OtherBaseModel) -> Unit
    private lateinit var onFastShowCallback: (OtherBaseModel) -> Unit
    private lateinit var onRetryClickCallback: (OtherBaseModel) -> Unit
    private lateinit var onErrorCallback: (OtherBaseModel) -> Unit
    private lateinit var onSuggestClickCallback: (OtherBaseModel) -> Unit
    var tvErr: TextView? = null
    var linErr: LinearLayout? = null
    lateinit var imPlay: ImageView
    lateinit var clTitle: ConstraintLayout
    lateinit var lottieLoading: LottieAnimationView
    private var suggestIcon: ImageView? = null
    private var headImage : CircleImageView? = null
    var tvRoleName: TextView? = null
    private lateinit var space: Space
    private lateinit var lottieFastClick: LottieAnimationView
    private var rdSpace: Space? = null
    open lateinit var checkBox: CheckBox
    private lateinit var notificationCallback: (Boolean) -> Unit
    /**
     * Stays -1 until setChatInfo supplies the adapter position.
     */
    var position: Int = -1

    private var suggestLottie: LottieAnimationView? = null
    lateinit var lottiePlayingTTS: LottieAnimationView
    private var tipPopView: TipPopView? = null
    lateinit var viewTitleBg: ClippedView

    fun setNotificationCallback(notificationCallback: (Boolean) -> Unit) {
        this.notificationCallback = notificationCallback
    }

    fun setOnErrorCallback(callback: (OtherBaseModel) -> Unit) {
        onErrorCallback = callback
    }

    fun setOnFastClickCallback(callback: (OtherBaseModel) -> Unit) {
        onFastClickCallback = callback
    }

    fun setOnFastShowCallback(callback: (OtherBaseModel) -> Unit) {
        onFastShowCallback = callback
    }

    fun setOnRetryClickCallback(callback: (OtherBaseModel) -> Unit) {
        onRetryClickCallback = callback
    }

    /**
     * A callback taking any BaseChatItemModel fits the OtherBaseModel field because function
     * parameters are contravariant.
     */
    fun setOnSuggestClickCallback(callback: (BaseChatItemModel) -> Unit) {
        onSuggestClickCallback = callback
    }

    open fun isFastClickEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_chat_other_view
    }


    /**
     * layout, checkBox, space and lottieFastClick are bound only when getContentLayoutId is
     * non-zero; otherwise setContentData would fail on those lateinit fields.
     */
    override fun initView(context: Context) {
        loading = findViewById(R.id.loadLottie)
        tvLoadingBg = findViewById(R.id.tvLoadingBg)
        tvErr = findViewById(R.id.tvErr)
        linErr = findViewById(R.id.linErr)
        imPlay = findViewById(R.id.imPlay)
        clTitle = findViewById(R.id.clTitle)
        lottieLoading = findViewById(R.id.imLoading)
        suggestIcon = findViewById(R.id.suggestIv)
        suggestLottie = findViewById(R.id.suggestLottieView)
        lottiePlayingTTS = findViewById(R.id.lottiePlayingTTS)
        lottiePlayingTTS.visibility = GONE
        lottiePlayingTTS.cancelAnimation()
        viewTitleBg = findViewById(R.id.viewTitleBg)
        if (getContentLayoutId(context) != 0) {
            // Inflated without a parent, so the wrap_content params passed to addChildView below
            // decide its size.
            val view = LayoutInflater.from(context).inflate(getContentLayoutId(context), null)
            layout = findViewById(R.id.contentLayout)
            headImage = findViewById(R.id.ivHead)
            headImage?.setBorder(
                Color.parseColor("#1AFFFFFF"), DensityUtil2.dip2px(1f)
            )
            space = findViewById(R.id.space)
            tvRoleName = findViewById(R.id.tvRoleName)
            lottieFastClick = findViewById(R.id.ivFastClick)
            checkBox = findViewById(R.id.checkBox)
            rdSpace = findViewById(R.id.spaceRd)
            checkBox.setOnCheckedChangeListener(this::onCheckedChange)
            layout.addChildView(view, FrameLayout.LayoutParams(-2, -2))
        }
        initContentView(context)
    }

    /**
     * Trace with slots [3,-1]: checking position 5 gives [5,3] and notifies true, and unchecking 5
     * then gives [-1,5] and notifies false. The guards also make the programmatic isChecked write
     * in setContentData fire no callback, since it always matches slot 0.
     */
    private fun onCheckedChange(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            if (checkedPositionArr[0] != position) { // 标记的message
                checkedPositionArr[1] = checkedPositionArr[0]
                checkedPositionArr[0] = position
                notificationCallback(true)
            }
        } else {
            if (checkedPositionArr[0] == position) {
                checkedPositionArr[1] = checkedPositionArr[0]
                checkedPositionArr[0] = -1
                notificationCallback(false)
            }
        }
    }

    /**
     * The default image is set first, so a null URL leaves the placeholder showing.
     */
    fun loadAvatar(view: CircleImageView?, imgUrl: String?) {
        view?.setDefaultImg(R.drawable.icon_not_login)
        if (imgUrl != null) {
            view?.setImageURI(imgUrl)
        }
    }
    abstract fun initContentView(context: Context)

    fun setChatInfo(position: Int, chatType: Array<ChatMode>, checkedPositionArr: IntArray) {
        this.chatType = chatType
        this.position = position
        this.checkedPositionArr = checkedPositionArr
    }

    fun hideFastClick() {
        lottieFastClick.visibility = GONE
        lottieFastClick.cancelAnimation()
        lottieFastClick.setOnClickListener(null)
    }

    /**
     * Reports the shown model through onFastShowCallback each time the view is bound with the flag
     * set.
     */
    fun showFastClick(itemModel: T) {
        lottieFastClick.visibility = VISIBLE
        lottieFastClick.setOnClickListener { onFastClick(itemModel, it) }
        lottieFastClick.setAnimation("lottie/fast_click_lottie.json")
        lottieFastClick.playAnimation()
        onFastShowCallback(itemModel)
    }

    /**
     * Skips the call while the popup is still showing. The lottie is hidden after 3000 ms, the
     * same duration passed to the popup; suggestIcon must have been found or !! throws.
     */
    fun showSuggestTip() {
        if (tipPopView?.isPopShow() == true) {
            return
        }
        tipPopView = TipPopView()
        tipPopView?.setShowAtBottom(true)
        tipPopView?.show(suggestIcon!!, "不知道聊什么？点击找找灵感～", 3000, 0)
        suggestLottie?.visibility = VISIBLE
        suggestLottie?.playAnimation()
        suggestLottie?.postDelayed({ hideSuggestTip() }, 3000)
    }

    @SuppressLint("SuspiciousIndentation")
    override fun setContentData(itemModel: T) {
        // Runs before any common binding so subclasses can reset their content first.
        clearChildViews()
        // In TYPE_BACK the checkbox is VISIBLE except at position slot2 - 1, where it is INVISIBLE
        // to keep its space; with slot 2 = 4, position 3 hides it. Outside back mode it is GONE.
        checkBox.visibility = if (chatType[0] == ChatMode.TYPE_BACK) if ((checkedPositionArr[2] - 1) == position) View.INVISIBLE else VISIBLE else GONE
        rdSpace?.visibility = if (chatType[0] == ChatMode.TYPE_BACK) VISIBLE else GONE
        checkBox.isChecked = position == checkedPositionArr[0]
        loadAvatar(headImage, itemModel.roleInfo?.avatar)
        tvRoleName?.text = itemModel.roleInfo?.role
        // Immersive mode drops the avatar and its space. Otherwise a missing roleInfo makes the
        // avatar INVISIBLE so text alignment is kept.
        if ((chatType[0] == ChatMode.TYPE_IMMERSE)) {
            space.visibility = GONE
            headImage?.visibility = GONE
        } else {
            space.visibility = VISIBLE
            if (itemModel.roleInfo == null) {
                headImage?.visibility = INVISIBLE
            } else {
                headImage?.visibility = VISIBLE
            }
        }
        // Hidden by default; only a non-error OtherTextModel bound in an OtherTextView shows it
        // again below.
        viewTitleBg.visibility = View.GONE
        // Loading and loaded are exclusive: one shows the animation, the other shows the content
        // and decides on the fast-click animation.
        if (itemModel.isLoading) {
            tvLoadingBg?.visibility = View.VISIBLE
            loading.setAnimation("lottie/loading_msg_black_lottie.json")
            loading.playAnimation()
            loading.visibility = View.VISIBLE
            layout.visibility = View.GONE
            hideFastClick()
        } else {
            tvLoadingBg?.visibility = View.GONE
            loading.cancelAnimation()
            loading.visibility = View.GONE
            layout.visibility = View.VISIBLE
            if (itemModel.fastClickFlag && isFastClickEnabled()) {
                showFastClick(itemModel)
            } else {
                hideFastClick()
            }
            if (itemModel is OtherTextModel && this is OtherTextView) {
                if (!itemModel.isError) {
                    try {
                        (this as OtherTextView).viewTitleBg.visibility = View.VISIBLE
                        (this as OtherTextView).viewTitleBg.setTargetRectAndCorner(DensityUtil.dpToPx(2.61f))

                    } catch (e: Exception) {
                    }
                }
            }
        }
        // This block runs after the loading branch and overrides it, so an error always hides
        // avatar, content, loading and fast click, whatever isLoading was.
        if (itemModel.isError) {
            tvErr?.visibility = View.VISIBLE
            tvErr?.setOnClickListener {
                onRetryClick(itemModel, it)
            }
            tvRoleName?.visibility = View.INVISIBLE
            headImage?.visibility = View.GONE
            tvLoadingBg?.visibility = View.GONE
            loading.cancelAnimation()
            loading.visibility = View.GONE
            layout.visibility = View.GONE
            lottieFastClick.visibility = GONE
            lottieFastClick.cancelAnimation()
            onErrorCallback(itemModel)
            clTitle.visibility = View.GONE
        } else {
            tvRoleName?.visibility = View.VISIBLE
            tvErr?.visibility = View.GONE
            tvErr?.setOnClickListener(null)
            clTitle.visibility = View.VISIBLE
        }
        // Stores this view on the model. While the keyboard is shown the icon is unselected;
        // otherwise it mirrors showReplaySuggest. The statistics event is sent on every bind that
        // shows the icon.
        if (itemModel.showReplaySuggestIcon) {
            itemModel.otherBaseView = this
            suggestIcon?.visibility = VISIBLE
            if (itemModel.isKeyboardShow) {
                suggestIcon?.isSelected = false
            } else {
                suggestIcon?.isSelected = itemModel.showReplaySuggest
            }
            suggestIcon?.setOnClickListener { onSuggestClick(itemModel, it) }
            StatisticsUtil.onEvent("aitheatre_chat", "suggest_reply_fold", buildScriptParams(itemModel))
        } else {
            suggestIcon?.visibility = GONE
        }
        setChildView(itemModel)

        // Clearing isShowAnim makes the enter animation play once per model; later rebinds only
        // clear any running animation.
        if (itemModel.isShowAnim) {
            setTag(R.id.tag_anim, null)
            itemModel.isShowAnim = false
            itemModel.showAnimTime = System.currentTimeMillis()
            AnimUtils.showEnterAnim(this, true, 0) {
                onAnimChange()

            }
        } else {
            AnimUtils.clearAnim(this)
        }
        // Posted so the hit rect is read after layout, when viewTitleBg has real bounds.
        val parent = viewTitleBg.parent as View
        parent.post { expandTouchArea(parent) }
        viewTitleBg.setOnClickListener { onPlayClick(itemModel,it) }
    }

    /**
     * 扩大点击范围
     */
    private fun expandTouchArea(parent: View) {
        // Top and left grow by extraSpace, bottom by extraSpace - 10 px, right not at all. If
        // dpToPx returns 21, bottom grows by 11. Setting touchDelegate replaces any earlier
        // delegate on the parent.
        val rect = Rect()
        viewTitleBg.getHitRect(rect)
        val extraSpace = DensityUtil.dpToPx(6.96f)
        rect.top -= extraSpace
        rect.bottom += -(3 + 7 - extraSpace)
        rect.left -= extraSpace
        rect.right += 0
        parent.touchDelegate = TouchDelegate(rect, viewTitleBg)
    }

    private fun onAnimChange() {
        onAnimChangeListener?.onChange()
    }

    private fun onRetryClick(itemModel: T, view: View) {
        onRetryClickCallback(itemModel)
    }

    /**
     * While background music plays, the suggestion is forced on and only the keyboard is hidden;
     * the callback is skipped. Otherwise the flag toggles and the callback receives the model.
     */
    private fun onSuggestClick(itemModel: T, view: View) {
        if (BgmPlayerManager.getInstance().isPlaying()) {
            itemModel.showReplaySuggest = true
            KeyboardUtil.hideKeyboard(suggestIcon)
            return
        }
        itemModel.showReplaySuggest = !itemModel.showReplaySuggest
        onSuggestClickCallback(itemModel)
    }

    /**
     * The action follows which indicator is visible. If imPlay is visible, an OtherTextModel is
     * spoken, with a null value sent as an empty string. If a loading or playing animation is
     * visible, speech stops. With none visible, a toast is shown.
     */
    private fun onPlayClick(itemModel: T, v: View) {
        if (imPlay.visibility != View.VISIBLE && lottieLoading.visibility != View.VISIBLE && lottiePlayingTTS.visibility != View.VISIBLE) {
            ToastUtil.show("此消息暂无语音播报")
            return
        }
        if (imPlay.visibility == View.VISIBLE) {
            if (itemModel is OtherTextModel) {
                playText(itemModel)
                SpeechManager.getInstance()
                    .speak(itemModel.value ?: "", itemModel, null, true) { unitCallback() }
            } else {
                ToastUtil.show("此消息暂无语音播报")
            }
        } else if (lottieLoading.visibility == View.VISIBLE || lottiePlayingTTS.visibility == View.VISIBLE) {
            SpeechManager.getInstance().stop(from = 0)
            return
        } else {
            ToastUtil.show("此消息暂无语音播报")
        }
    }

    private fun unitCallback() {
    }

    abstract fun playText(model: OtherTextModel)

    /**
     * Speech is stopped before the callback, so a fast click never overlaps a running broadcast.
     */
    private fun onFastClick(itemModel: T, view: View) {
        SpeechManager.getInstance().stop(from = 4)
        onFastClickCallback(itemModel)
    }

    abstract fun setChildView(itemModel: T)

    /**
     * Called first in setContentData; the default does nothing.
     */
    open fun clearChildViews() {}

    abstract fun getContentLayoutId(context: Context): Int

    private fun hideSuggestTip() {
        suggestLottie?.visibility = GONE
    }

    /**
     * Throws if getScriptParams returns null. Inside ScriptDetailActivity the campaign params are
     * added; elsewhere visit_scene is "home".
     */
    private fun buildScriptParams(model: OtherBaseModel): java.util.HashMap<String, Any> {
        val params = StatisticsUtil.getScriptParams(model.scriptView?.scriptPresenter?.scriptModel)!!
        if (context is ScriptDetailActivity) {
            val scriptDetailActivity = context as ScriptDetailActivity
            scriptDetailActivity.fillCampaignParams(params)
        } else {
            params["visit_scene"] = "home"
        }
        // Only TYPE_TALK counts as chat; a null chat mode is reported as immerse.
        if (ChatMode.TYPE_TALK == model.scriptView?.scriptPresenter?.chatMode) {
            params["script_mode"] = "chat"
        } else {
            params["script_mode"] = "immerse"
        }
        val cIndex = model.scriptView?.cIndex
        // rec_rank is one-based: cIndex 2 gives "3", and a missing index gives "1", the same as
        // cIndex 0.
        val cIndexNum = if (cIndex != null) cIndex + 1 else "1"
        params["rec_rank"] = StringUtils.valueOf(cIndexNum)
        return params
    }

}
