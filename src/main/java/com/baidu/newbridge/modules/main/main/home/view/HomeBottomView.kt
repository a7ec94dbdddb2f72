/*
 * Lays out and colours the bottom area of the home screen, which holds a script input view or, in
 * pass mode, the bottomNext and bottomAgain buttons. init sizes a solid band, a second gradient
 * layer and a content area, and stores these heights in companion fields shared by every instance.
 * When script data supplies a colour starting with '#', applyBgColor paints the band, the second
 * layer and each registered background view so that their alphas join up. Clicks and text edits
 * are forwarded to the bound ScriptView, so they do nothing until bindScriptView has set it.
 */
package com.baidu.newbridge.modules.main.main.home.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.AlphaFormat
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.InputListener
import com.baidu.newbridge.KeyboardUtil
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.home.model.init.ScriptInitModel
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.newbridge.modules.main.main.view.ScriptInputView
import com.baidu.newbridge.modules.main.main.view.ScriptSpeckView
import com.baidu.yuexia.R
import kotlin.math.max

/**
 * Description:底部布局
 */
class HomeBottomView : BaseView {

    lateinit var bottomBgView: View
    lateinit var bottomBgView2: View //底部背景渐变层
    lateinit var inputView: ScriptInputView
    lateinit var passBottomView: View //多分支
    /**
     * Fraction of 0.98 alpha that the registered background views start with at their bottom. It
     * stays 0.5 until applyBgColor sees a positive combined height.
     */
    private var bgRatio: Double = 0.5
    private var bgColor: String? = null
    /**
     * Extra views painted with the fading gradient. addBgView keeps out duplicates, and
     * applyBgColor repaints all of them.
     */
    private val bgViews = ArrayList<View>()
    var scriptView: ScriptView? = null
    /**
     * Set true by startCall only when no ScriptView is bound yet, and cleared by stopCall.
     */
    var isCallStop = false
    var onInputListener: InputListener? = null

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)
    constructor(context: Context, attr: AttributeSet?, defInt: Int) : super(
        context,
        attr,
        defInt
    )

    companion object {
        // Heights are in px and live in the companion, so the latest init of any instance
        // overwrites them for all. getContentHeight reads the last computed content value.
        private var bottomBgHeight: Double = 0.0
        private var bottomBgHeight2: Double = 0.0 //底部渐变层
        private var contentHeight: Double = 0.0

        fun getContentHeight(): Double {
            return contentHeight
        }

    }

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_home_bottom
    }

    /**
     * 设置背景颜色
     */
    private fun applyBgColor(colorStr: String?) {
        if (!TextUtils.isEmpty(colorStr)) {
            if (colorStr?.startsWith("#") == true) {
                bgColor = colorStr
                //0.98作为动画中间点
                if (bottomBgHeight2 + contentHeight > 0) {
                    // Example: content 35dp and layer2 13dp give 0.98*35/48 ≈ 0.715. The views
                    // above then start at about 71% alpha, and layer2 covers the fade from 0.98
                    // down to that level.
                    bgRatio = max(
                        0.0,
                        (0.98 * contentHeight) / (bottomBgHeight2 + contentHeight)
                    )
                }
                // Expects six hex digits after '#'. The two prepended alpha digits then form an
                // eight-digit ARGB string, and Color.parseColor throws IllegalArgumentException
                // for other lengths. 0xfa is 250, about 98% of 255.
                bottomBgView.setBackgroundColor(Color.parseColor("#fa" + colorStr.substring(1))) //98%透明度
                changeBottomBgView2(colorStr)

                for (view in bgViews) {
                    applyGradient(colorStr, bgRatio, view)
                }
            }
        }
    }

    //渐变色
    private fun applyGradient(colorStr: String?, ratio: Double, gradientView: View) {
        if (!TextUtils.isEmpty(colorStr)) {
            if (colorStr?.startsWith("#") == true) {
                // With ratio 0.715 this is about 178.7 out of 255. That equals the top colour of
                // bottomBgView2, so the two layers meet without a step.
                val opacity =
                    (255f * 0.98f * ratio)


                val drawable = GradientDrawable()
                // BOTTOM_TOP puts the first colour at the bottom: the full opacity value, then
                // half of it in the middle, then fully transparent at the top.
                drawable.colors = intArrayOf(
                    Color.parseColor(AlphaFormat.format(opacity) + colorStr.substring(1)),
                    Color.parseColor(AlphaFormat.format(opacity * 0.5) + colorStr.substring(1)),
                    Color.parseColor("#00" + colorStr.substring(1))
                )
                drawable.orientation = GradientDrawable.Orientation.BOTTOM_TOP
                gradientView.background = drawable//0.5 为中间点
                gradientView.requestLayout()
            }
        }
    }

    fun addBgView(view: View) {
        // A view added before any colour is known gets painted later by applyBgColor. A view added
        // afterwards gets the current colour at once.
        if (!bgViews.contains(view)) {
            bgViews.add(view)
            bgColor?.run {
                if (!TextUtils.isEmpty(this)) {
                    applyGradient(this, bgRatio, view)
                }
            }
        }
    }

    private fun initPassButtons() {
        passBottomView = findViewById(R.id.passBottomView)
        passBottomView.findViewById<View>(R.id.bottomNext)
            .setOnClickListener { onBottomNextClick(this@HomeBottomView, it) }
        passBottomView.findViewById<View>(R.id.bottomAgain)
            .setOnClickListener { onBottomAgainClick(this@HomeBottomView, it) }

        // bottomNext only stays visible when the host activity is MainFastActivity.
        if (context !is MainFastActivity) {
            passBottomView.findViewById<View>(R.id.bottomNext).visibility = GONE
        }
    }

    private fun changeBottomBgView2(rgba: String) {
        val desColor = rgba.substring(1)
        val ratio2 = 0.98
        val opacity =
            (255f * 0.98f).toDouble()

        val drawable2 = GradientDrawable()
        // The bottom is 0xfa to match bottomBgView, and the top is 0.98*255*bgRatio to match where
        // the bg views start. The middle is the average of the two ends.
        drawable2.colors = intArrayOf(
            Color.parseColor("#fa$desColor"),
            Color.parseColor(AlphaFormat.format(opacity * (bgRatio + ratio2) * 0.5) + desColor),
            Color.parseColor(AlphaFormat.format(opacity * bgRatio) + desColor)
        )
        drawable2.orientation = GradientDrawable.Orientation.BOTTOM_TOP
        bottomBgView2.background = drawable2//0.5 为中间点
    }

    /**
     * 下一条
     */
    private fun onBottomNextClick(bottomView: HomeBottomView, view: View) {
        bottomView.scriptView?.notifyTurnNext(1, true)
    }

    /**
     * 再说一次
     */
    private fun onBottomAgainClick(bottomView: HomeBottomView, view: View) {
        // Without a bound ScriptView or its infoCapsuleView, the click does nothing.
        val nodeView = bottomView.scriptView?.infoCapsuleView ?: return
        nodeView.showRestartDialog()
    }

    fun bindScriptView(scriptView: ScriptView?, isSmallScreen: Boolean) {
        this.scriptView = scriptView
        inputView.bindScriptView(scriptView, this, isSmallScreen)
    }

    fun setInputStatus(status: Int) {
        inputView.detachScriptView(status)
    }

    fun notifyIfEnabled() {
        // The keyboard is hidden only while BgmPlayerManager reports itself enabled.
        if (BgmPlayerManager.getInstance().isEnabled()) {
            KeyboardUtil.hideKeyboard(this)
        }
    }

    fun resetInput() {
        inputView.onDetach()
    }

    fun onInputChanged(isPatternError: Boolean, text: String?) {
        inputView.updateInputState(isPatternError, text)
        // The input view is updated before listeners hear about the pattern error.
        onInputListener?.onInputChanged(isPatternError)
    }

    fun stopCall() {
        isCallStop = false
        scriptView?.onReturnToScript()
    }

    override fun init(context: Context?) {
        bottomBgView = findViewById(R.id.bottomBgView)
        bottomBgView2 = findViewById(R.id.bottomBgView2)
        inputView = findViewById(R.id.inputView)
        // Any finished edit resets auto speak on the bound ScriptView. The other two callbacks are
        // left empty.
        inputView.onTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                scriptView?.resetAutoSpeakWithDefaults(false)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        }
        val bottomTabHeight = MainBottomTabView.getMainBottomTabHeight()
        var measuredHeight = bottomTabHeight + DensityUtil2.dp2px(100f)

        val tempView = findViewById<View>(R.id.temp_view)
        val tempLayoutParams = tempView.layoutParams as? ConstraintLayout.LayoutParams
        // MainFastActivity: solid band = 52dp+bottomTabHeight,
        // layer2 = max(65dp+bottomTabHeight-band, 0) = 13dp,
        // content = (bottomTabHeight+100dp)-52dp-bottomTabHeight-13dp = 35dp. Other hosts: 120dp
        // total, band = 20dp+52dp = 72dp, layer2 = 13dp, content = 35dp. Both end up with the same
        // content height, apart from px rounding.
        if (this.context is MainFastActivity) {
            tempLayoutParams?.height = bottomTabHeight
            bottomBgHeight = (DensityUtil2.dp2px(52f) + bottomTabHeight).toDouble()//52 / 100
            bottomBgHeight2 = max(
                DensityUtil2.dp2px(65f) + bottomTabHeight - bottomBgHeight,
                0.0
            ).toDouble()
        } else {
            tempLayoutParams?.height = DensityUtil2.dp2px(20f)
            measuredHeight = DensityUtil2.dp2px(120f)
            bottomBgHeight = (DensityUtil2.dp2px(20f) + DensityUtil2.dp2px(52f)).toDouble()//52 / 100
            bottomBgHeight2 = max(
                DensityUtil2.dp2px(85f) - bottomBgHeight,
                0.0
            )//85 / 100
        }
        // Must come after both branches above, since it subtracts the band and layer heights they
        // just chose. applyBgColor later derives bgRatio from this value.
        contentHeight = measuredHeight - bottomBgHeight - bottomBgHeight2

        // Heights are truncated to whole px when applied to the layout params.
        bottomBgView.layoutParams.height = bottomBgHeight.toInt()
        bottomBgView2.layoutParams.height = bottomBgHeight2.toInt()
        // Runs after the views above are found. Registering with BgmPlayerManager comes last, once
        // inputView exists.
        initPassButtons()
        BgmPlayerManager.getInstance().register(this.context, inputView)
    }

    fun startCall() {
        // With no ScriptView bound there is nothing to pause, so the flag records the request
        // instead.
        if (scriptView == null) {
            isCallStop = true
        }
        scriptView?.onPauseScript()
        //电话
    }

    fun setScriptData(scriptId: String, model: ScriptInitModel?) {
        // A null model leaves the input view and the colours unchanged.
        if (model == null) {
            return
        }
        inputView.setData(scriptId)
        inputView.setInputStyle(model)
        applyBgColor(model.chapter?.bgColorAz)
    }


    fun setBgData(scriptId: String, bgColorAz: String?) {
        inputView.setData(scriptId)
        applyBgColor(bgColorAz)
    }

    fun setPassMode(show: Boolean) {
        // The input view and passBottomView are shown one at a time, never both.
        if (show) {
            inputView.visibility = GONE
            passBottomView.visibility = VISIBLE
        } else {
            inputView.visibility = VISIBLE
            passBottomView.visibility = GONE
        }
    }

    fun setOnSpeckDownTimeListener(listener: ScriptSpeckView.OnSpeckDownTimeListener?) {
        inputView.setOnSpeckDownTimeListener(listener)
    }

}
