/*
 * Wraps one edit text in a form field with a title, required marker, tip, error line, character
 * counter and loading animation, all set up from XML attributes. getAttributeSet reads the
 * attributes into fields, getLayoutId picks one of three layouts from two style flags, and init
 * binds the child views and applies those fields, so the three must run in that order. The text
 * watcher in init counts input by Unicode code points, cuts anything past maxWordCount and
 * refreshes both counters. The focus listener picks which counter shows and moves bindFocusView
 * above the keyboard. An optional input filter drops characters outside an allowed set.
 */
package com.baidu.newbridge.modules.ugc.create.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.BgmPlayerManager
import com.baidu.newbridge.DensityUtil2
import com.baidu.newbridge.InputCallback
import com.baidu.newbridge.StyleableIds
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.view.edit.IKeyBoardView
import com.baidu.yuexia.R

class UGCInputView : BaseView, IKeyBoardView {
    private lateinit var titleTv: TextView
    private lateinit var mustIv: ImageView
    private lateinit var tipTv: TextView
    private lateinit var inputEdt: UGCCustomEditText
    private lateinit var countTv: TextView
    private lateinit var countTv2: TextView
    private lateinit var errorTipTv: TextView
    private lateinit var lottieView: LottieAnimationView
    private lateinit var lottieLayout: LinearLayout
    private lateinit var spaceInput: View

    private lateinit var inputLayout: ConstraintLayout


    /**
     * Null until attributes are read; init treats null like false and hides the spacer.
     */
    private var spaceVisible: Boolean? = null

    private var titleText: String? = null
    private var mustShow: Boolean? = null
    private var tipText: String? = null
    private var hintText: String? = null

    private var labelText: String? = null
    var minHeight: Float? = null
    var maxHeight: Float? = null
    /**
     * The counters are refreshed in a posted block, which runs on a later pass, after field has
     * been assigned. So it shows the new limit. Null or a value of 0 or less turns off trimming
     * and live counter updates in the text watcher.
     */
    var maxWordCount: Int? = null
        set(value) {
            post {
                val countString = countCodePoints(inputEdt.text.toString()).toString()
                countTv.text = "$countString/${maxWordCount}"
                countTv2.text = "$countString/${maxWordCount}"
            }
            field = value
        }

    private var tagText: String? = null

    private var showBackground: Boolean? = null

    /**
     * -1 means no custom background resource was given.
     */
    private var backgroundRes: Int = -1

    /**
     * Start offset and inserted length from the latest onTextChanged, kept so afterTextChanged can
     * find the inserted span when trimming.
     */
    private var changedStart = 0

    private var changedCount = 0

    private var textChangeCallback: InputCallback? = null

    /**
     * 绑定一个焦点变化是需要跟随键盘移动
     */
    var bindFocusView: View? = null

    fun getEdit(): UGCCustomEditText {
        return inputEdt
    }

    private var focusChangeListener: OnFocusChangeListener? = null

    private var upCountStyle = false

    private var darkStyle = false


    /**
     * 禁止特殊字符
     */
    var specialSymbolEnable: Boolean = true
        set(value) {
            // Setting false installs the filter; setting true only stores the flag.
            field = value
            if (!value) {
                installSpecialSymbolFilter()
            }
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Attribute values are read by position from StyleableIds.UGCInputView. With null attrs every
     * field keeps its default, so maxWordCount stays null and no limit applies.
     */
    override fun getAttributeSet(context: Context, attrs: AttributeSet?) {
        super.getAttributeSet(context, attrs)
        if (attrs == null)
            return
        val typedArray: TypedArray =
            context.obtainStyledAttributes(attrs, StyleableIds.UGCInputView)
        titleText = typedArray.getString(13)
        mustShow = typedArray.getBoolean(9, false)
        showBackground = typedArray.getBoolean(10, true)
        tipText = typedArray.getString(12)
        hintText = typedArray.getString(2)
        labelText = typedArray.getString(1)
        tagText = typedArray.getString(7)
        minHeight = typedArray.getDimension(8, 0f)
        maxHeight = typedArray.getDimension(5, Float.MAX_VALUE)
        maxWordCount = typedArray.getInt(6, Int.MAX_VALUE)
        spaceVisible = typedArray.getBoolean(11, true)


        backgroundRes = typedArray.getInt(4, -1)
        darkStyle = typedArray.getBoolean(0, false)
        upCountStyle = typedArray.getBoolean(3, false)

        typedArray.recycle()
    }

    /**
     * upCountStyle wins over darkStyle when both are set. Both come from getAttributeSet, so it
     * must have run first.
     */
    override fun getLayoutId(context: Context): Int {
        if (upCountStyle) {
            return R.layout.view_ugc_input_up_count
        }
        if (darkStyle) {
            return R.layout.view_ugc_input_dark
        }
        return R.layout.view_ugc_input
    }

    override fun getScrollEditView(): View {
        return inputLayout
    }

    override fun init(context: Context) {
        titleTv = findViewById(R.id.titleTv)
        mustIv = findViewById(R.id.mustIv)
        tipTv = findViewById(R.id.tipTv)
        inputEdt = findViewById(R.id.inputEdt)
        inputLayout = findViewById(R.id.inputLayout)
        lottieView = findViewById(R.id.lottieView)
        lottieLayout = findViewById(R.id.lottieLayout)
        errorTipTv = findViewById(R.id.errorTipTv)
        countTv = findViewById(R.id.countTv)
        countTv2 = findViewById(R.id.countTv2)
        spaceInput = findViewById(R.id.spaceInput)


        spaceInput.visibility = if (spaceVisible == true) View.VISIBLE else View.GONE


        titleTv.text = titleText
        titleTv.visibility = if (!TextUtils.isEmpty(titleText)) View.VISIBLE else View.GONE
        mustIv.visibility = if (mustShow == true) View.VISIBLE else View.GONE
        tipTv.text = tipText
        tipTv.visibility = if (!TextUtils.isEmpty(tipText)) View.VISIBLE else View.GONE
        inputEdt.hint = hintText
        errorTipTv.visibility = View.GONE
        // The limit is also handed to the custom edit text, falling back to Int.MAX_VALUE when
        // null.
        inputEdt.maxCount = maxWordCount ?: Int.MAX_VALUE

        if (backgroundRes != -1) {
            inputLayout.setBackgroundResource(backgroundRes)
        }


        // IME_NULL comes with the Enter key. Returning true consumes it, and false lets the edit
        // text handle it.
        inputEdt.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                if (actionId == EditorInfo.IME_NULL) {
                    val edt = inputEdt
                    val content = edt.getText()
                    if (TextUtils.isEmpty(content)) {
                        return true
                    }
                    try {

                        // With the cursor inside the text, Enter is consumed only when a newline
                        // sits just before or after it. With the cursor at the end, it is consumed
                        // when any newline exists. A cursor at 0 makes substring(-1, 0) throw, and
                        // the catch then returns false.
                        val selection = inputEdt.getSelectionEnd()
                        if (content!!.length != selection) {
                            val txt = content.toString().substring(selection - 1, selection)
                            val txt2 = content.toString().substring(selection, selection + 1)
                            if ("\n" == txt || "\n" == txt2) {
                                return true
                            }
                            return false
                        }
                        if (content.contains("\n")) {
                            return true
                        }
                        return false
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                        return false
                    }
                }
                return false
            }
        })

        // Counters start at "0/limit" and stay hidden until focus arrives.
        countTv.text = "0/$maxWordCount"
        countTv2.text = "0/$maxWordCount"
        countTv.visibility = GONE
        countTv2.visibility = GONE

        if (showBackground == true) {
            inputLayout.setBackgroundResource(R.drawable.bg_ugc_input_edt)
        } else {
            inputLayout.setBackgroundResource(R.color.transparent)
        }


        // Kotlin's Float.toInt clamps, so the Float.MAX_VALUE default becomes Int.MAX_VALUE.
        inputEdt.maxHeight = maxHeight?.toInt() ?: Int.MAX_VALUE

        inputEdt.minHeight = minHeight?.toInt() ?: 0

        // A nonzero minHeight picks the taller animation asset at 52.2dp. The same condition in
        // updateCountVisibility picks countTv2 over countTv.
        if (minHeight != null && minHeight != 0f) {
            lottieView.setAnimation("lottie/loading_ai_writing_2.json")
            val layoutParam = lottieView.layoutParams
            layoutParam.height = DensityUtil2.dp2px(52.2f)
            lottieView.layoutParams = layoutParam
        } else {
            lottieView.setAnimation("lottie/loading_ai_writing_1.json")
        }
        inputEdt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                changedStart = start
                changedCount = count
            }

            override fun afterTextChanged(edt: Editable) {
                // Any edit clears a shown error, and the callback first receives the text before
                // any trimming.
                setErrorTip(null)

                val content: String = edt.toString()

                // 调用输入回调
                textChangeCallback?.onInputChanged(content)

                //字数超出，进行提示并减缩
                if (maxWordCount != null && maxWordCount!! > 0) {
                    val textLength = countCodePoints(content)
                    if (textLength > maxWordCount!!) {
                        // The watcher is detached while the text is replaced, so the setText below
                        // does not re-enter this method. It is attached again before returning.
                        inputEdt.removeTextChangedListener(this)
                        val curIndex = inputEdt.selectionStart
                        val finalIndexSub =
                            content.offsetByCodePoints(0, maxWordCount!!)
                        val insertEnd = changedStart + changedCount
                        val excess = textLength - maxWordCount!!
                        // If the span just inserted holds at least the excess, the excess is cut
                        // from the end of that span and later text is kept. Example: limit 5,
                        // "abcde" becomes "abXYcde" with start 2, count 2. insertEnd is 4 and
                        // excess is 2, so offsetByCodePoints(4, -2) is 2 and the result is "ab" +
                        // "cde". Otherwise only the first maxWordCount code points are kept.
                        val subStr: String =
                            if (insertEnd <= content.length && content.codePointCount(changedStart, insertEnd) >= excess) {
                                content.substring(0, content.offsetByCodePoints(insertEnd, -excess)) + content.substring(insertEnd)
                            } else {
                                content.substring(0, finalIndexSub)
                            }
                        setText(subStr)
                        // The callback fires a second time, now with the trimmed text.
                        textChangeCallback?.onInputChanged(subStr.toString())
                        post {
                            try {
                                // The cursor moves back by the number of UTF-16 chars removed. In
                                // the example, curIndex 4 minus (7 - 5) puts it at 2, right after
                                // "ab". A position outside the new text throws and is caught.
                                val indexSub = content.length - subStr.length
                                inputEdt.setSelection(curIndex - indexSub)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        if (!TextUtils.isEmpty(tagText)) {
                            ToastUtil.showToast(tagText)
                        }
                        inputEdt.addTextChangedListener(this)

                        // After trimming, the count equals the limit, so both counters show
                        // limit/limit.
                        countTv.text = "${maxWordCount}/${maxWordCount}"
                        countTv2.text = "${maxWordCount}/${maxWordCount}"

                        return
                    }
                    val realCount = countCodePoints(content).toString()
                    countTv.text = "$realCount/${maxWordCount}"
                    countTv2.text = "$realCount/${maxWordCount}"
                }
            }
        })
        // The listener replaces any focus listener set from outside. Other code reaches this one
        // only through focusChangeListener.
        inputEdt.onFocusChangeListener = OnFocusChangeListener { view, hasFocus ->
            updateCountVisibility(hasFocus)
            focusChangeListener?.onFocusChange(view, hasFocus)

            // The bound view is laid out again on every focus change, using the stored keyboard
            // height.
            bindFocusView?.let {
                val keyBoardHeight = BgmPlayerManager.keyboardHeight
                onKeyBoardScroll(keyBoardHeight)
            }
        }
        if (darkStyle) {
            inputEdt.setTextColor(Color.parseColor("#FFFFFF"))
        }
    }

    fun getSelection(): Int {
        return inputEdt.selectionStart
    }

    fun getText(): String {
        return inputEdt.actualText
    }

    /**
     * Marks the input layout selected when the text is blank after trimming, the same selected
     * state setErrorTip uses for errors.
     */
    fun getTrimmedContent(): String {
        val content = inputEdt.text.toString().trim()
        inputLayout.isSelected = TextUtils.isEmpty(content)
        return inputEdt.text.toString()
    }

    val inputContentString: String
        get() = inputEdt.getText().toString()

    fun hideLottieLayout() {
        lottieLayout.visibility = View.GONE
    }

    fun isInputEmpty(): Boolean {
        return inputEdt.text.toString().length == 0
    }


    /**
     * Returns 0 and does nothing more when no view is bound. Returns 0 and hides the bound view
     * when the edit text lacks focus. Otherwise the bound view's bottom margin is set to
     * BgmPlayerManager.keyboardHeight. Params that are not ConstraintLayout params are replaced by
     * new MATCH_PARENT/WRAP_CONTENT ones. The return value is 38dp in pixels.
     */
    override fun onKeyBoardScroll(distance: Int): Int {
        val bindView = bindFocusView ?: return 0
        if (!inputEdt.hasFocus()) {
            bindView.visibility = View.GONE
            return 0
        }

        bindView.visibility = View.VISIBLE

        // 直接通过View的LayoutParams设置margin
        val layoutParams = bindView.layoutParams as? ConstraintLayout.LayoutParams
            ?: ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )

        // 更新bottomMargin
        layoutParams.bottomMargin = BgmPlayerManager.keyboardHeight

        // 应用更新后的layoutParams
        bindView.layoutParams = layoutParams
        return DensityUtil2.dp2px(38f)
    }

    fun isErrorShown(): Boolean {
        return errorTipTv.visibility == View.VISIBLE
    }

    fun isLottieShowing() = lottieLayout.visibility == View.VISIBLE

    fun clearTextChangeCallback() {
        textChangeCallback = null
    }

    /**
     * Null or empty hides the error line. Either way, the input layout's selected state tracks
     * whether an error shows.
     */
    fun setErrorTip(errorTip: String?) {
        if (TextUtils.isEmpty(errorTip)) {
            errorTipTv.visibility = View.GONE
            inputLayout.isSelected = false
        } else {
            errorTipTv.visibility = View.VISIBLE
            errorTipTv.text = errorTip
            inputLayout.isSelected = true
        }
    }

    fun setInputEditMaxHeight(maxHeight: Float?) {
        inputEdt.maxHeight = maxHeight?.toInt() ?: Int.MAX_VALUE
    }


    fun setIsNormalText(isNormalText: Boolean) {
        inputEdt.setIsNormalText(isNormalText)
    }

    fun setRoleImageBitmap(roleImageBitmap: Bitmap?) {
        inputEdt.setRoleImageBitmap(roleImageBitmap)
    }

    fun setRoleName(roleName: String?) {
        inputEdt.setRoleName(roleName)
    }


    fun setTextChangeCallback(textChangeCallback: InputCallback?) {
        this.textChangeCallback = textChangeCallback
    }

    /**
     * Goes through the edit text, so the text watcher still runs and may trim the text.
     */
    fun setText(text: CharSequence?) {
        inputEdt.setText(text)
    }

    /**
     * 设置输入内容,并根据maxWordCount截取,如果超过maxWordCount,则末尾补...
     */
    fun setTextWithLimit(text: CharSequence?, needShowDot: Boolean) {
        // 如果设置了参数,超过数量进行截断
        if (maxWordCount != null && needShowDot && text != null) {
            val contentLen = countCodePoints(text.toString())
            if (contentLen > maxWordCount!!) {
                val finalIndexSub =
                    text.toString().offsetByCodePoints(0, maxWordCount!! - 3)
                val subStr: String = text.toString().substring(0, finalIndexSub)
                setText("$subStr...")
                return
            }
        }
        setText(text)
    }

    fun showLottieLayout() {
        lottieLayout.visibility = View.VISIBLE
    }


    /**
     * 计算字符数(按码点),空内容为0
     */
    private fun countCodePoints(text: String?): Int {
        if (TextUtils.isEmpty(text)) {
            return 0
        }
        // Counts code points, not UTF-16 chars, so an emoji stored as a surrogate pair counts as
        // 1.
        return text!!.codePointCount(0, text.length)
    }


    /**
     * 过滤特殊符号输入
     */
    private fun installSpecialSymbolFilter() {
        // 创建一个输入过滤器
        val inputFilter =
            InputFilter { source: CharSequence?, _: Int, _: Int, _: Spanned?, _: Int, _: Int ->
                if (TextUtils.isEmpty(source)) {
                    // Returning null keeps the source as typed.
                    return@InputFilter null
                }
                if (TextUtils.isEmpty(source)) {
                    return@InputFilter null
                }
                // 过滤输入内容
                val str = source.toString()
                // Only the inserted source is filtered, never the existing text. The returned
                // string replaces the source, so an all-rejected input inserts nothing.
                val filteredText = filterText(str)
                return@InputFilter filteredText
            }

        // 将过滤器应用到输入框
        inputEdt.filters = arrayOf<InputFilter>(inputFilter)
    }


    /**
     * 识别符号、文本、表情
     */
    private fun filterText(input: String): String {
        val filteredText = StringBuilder()
        var sub = ""
        val codePointCount = input.codePointCount(0, input.length)
        var start = 0
        var index = 0
        // Walks one code point at a time, so surrogate pairs are tested whole. Example: "a#中"
        // keeps "a" and "中" and gives "a中", if "#" fails every check in isAllowedInput.
        while (index < codePointCount) {
            val end = input.offsetByCodePoints(0, ++index)
            sub = input.substring(start, end)
            if (isAllowedInput(sub)) {
                filteredText.append(sub)
            }
            start = end
        }
        return filteredText.toString()
    }

    /**
     * 是否是允许的输入
     */
    private fun isAllowedInput(str: String): Boolean {
        // 允许输入：字母、数字、特定的标点符号、中文或表情符号
        return TextUtils.isEmpty(str) ||
                str.matches(Regex("[0-9a-zA-Z]+")) ||
                str.matches(Regex("^[\\u4e00-\\u9fa5]+$")) ||
                str.matches(Regex("[\\uD83D\\uDE00-\\uD83D\\uDE4F]")) ||
                //全角标点符号
                "！……（）——-‘’；;：“”\"？.·?!｜{}「」，。".contains(str).apply {
                    // Each rejected piece schedules a cursor move to the end, since dropping
                    // characters can leave the cursor off its expected place.
                    if (!this) {
                        // 自动修正光标位置
                        scheduleSelectionFix(true)
                    }
                }
    }

    /**
     * 计算选中位置,到最后
     */
    private fun scheduleSelectionFix(delay: Boolean) {
        post {
            try {
                inputEdt.setSelection(inputEdt.text.toString().length)
            } catch (e: Exception) {

            }
            // 延迟后再校正一次光标位置
            if (delay) {
                Handler(Looper.getMainLooper()).postDelayed({ scheduleSelectionFix(false) }, 100)
            }
        }
    }


    /**
     * 根据焦点状态和 minHeight 更新 countTv 和 countTv2 的可见性
     */
    private fun updateCountVisibility(hasFocus: Boolean) {
        // At most one counter is ever visible, and neither is without focus.
        if (hasFocus) {
            if (minHeight != null && minHeight != 0f) {
                countTv2.visibility = View.VISIBLE
                countTv.visibility = View.GONE
            } else {
                countTv2.visibility = View.GONE
                countTv.visibility = View.VISIBLE
            }
        } else {
            countTv2.visibility = View.GONE
            countTv.visibility = View.GONE
        }
    }

}
