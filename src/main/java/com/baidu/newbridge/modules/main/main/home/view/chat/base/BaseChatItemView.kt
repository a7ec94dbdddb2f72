/*
 * Lazily inflates a chat row and stores the listeners and page background that subclasses read.
 * setData drives everything: on its first call, ensureInit inflates the layout into this
 * FrameLayout and runs initView, initListeners and applyErrorStyle once. Every call then passes
 * the model to setContentData. The listener properties are read-only views of private fields that
 * change only through their setters.
 */
package com.baidu.newbridge.modules.main.main.home.view.chat.base

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.newbridge.ChatActionListener
import com.baidu.newbridge.HashMapProvider
import com.baidu.newbridge.modules.main.main.home.model.chat.BaseChatItemModel
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView
import com.baidu.newbridge.view.pop.OnTipOptionsListener

/**
 * Base of the views of the chat list. The layout is inflated and initView runs on the first
 * setData, not in the constructor, so that subclass fields are initialised before initView sets
 * them. Listeners may be set at any time; the views read them when they fire.
 */
abstract class BaseChatItemView<T : BaseChatItemModel> : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Told when the enter animation of a row has run.
     */
    fun interface OnAnimChangeListener {
        fun onChange()
    }

    /**
     * Set before inflation, so a setData reached again during initView does not start a second
     * setup.
     */
    private var initialized = false
    private var animChangeListener: OnAnimChangeListener? = null
    private var getDataListener: HashMapProvider? = null
    private var itemOptionsListener: ChatActionListener? = null
    private var tipOptionsListener: OnTipOptionsListener? = null
    private var contentClickListener: View.OnClickListener? = null
    private var blurBgImageView: BlurBgImageView? = null

    /**
     * Null until the matching setter is called; these getters never create a listener.
     */
    val onAnimChangeListener: OnAnimChangeListener?
        get() = animChangeListener
    val onGetDataListener: HashMapProvider?
        get() = getDataListener
    val onItemOptionsListener: ChatActionListener?
        get() = itemOptionsListener
    val onTipOptionsListener: OnTipOptionsListener?
        get() = tipOptionsListener
    val onContentClickListener: View.OnClickListener?
        get() = contentClickListener

    /**
     * The page background, used for blur effects and by the long-press menu.
     */
    val bgImageView: BlurBgImageView?
        get() = blurBgImageView

    abstract fun getLayoutId(context: Context): Int

    abstract fun initView(context: Context)

    abstract fun setContentData(itemModel: T)

    /**
     * Runs once, after initView, so subclasses can attach listeners to views found there.
     */
    open fun initListeners() {
    }

    /**
     * Runs once, as the last step of setup.
     */
    open fun applyErrorStyle() {
    }

    /**
     * Every bind goes through here, so setContentData never runs before setup.
     */
    fun setData(itemModel: T) {
        ensureInit()
        setContentData(itemModel)
    }

    private fun ensureInit() {
        if (initialized) {
            return
        }
        initialized = true
        val layoutId = getLayoutId(context)
        // A layout id of 0 inflates nothing; initView then works with whatever children the
        // subclass adds itself.
        if (layoutId != 0) {
            // attachToRoot true puts the inflated views under this FrameLayout.
            LayoutInflater.from(context).inflate(layoutId, this, true)
        }
        initView(context)
        initListeners()
        applyErrorStyle()
    }

    /**
     * Sets the text size of a view in px.
     */
    fun applyViewSize(view: TextView?, size: Int) {
        // A null view is skipped; a size of 42 sets 42 px, which the user's font scale does not
        // change.
        view?.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.toFloat())
    }

    fun setOnAnimChangeListener(listener: OnAnimChangeListener?) {
        animChangeListener = listener
    }

    fun setOnGetDataListener(listener: HashMapProvider?) {
        getDataListener = listener
    }

    fun setOnItemOptionsListener(listener: ChatActionListener?) {
        itemOptionsListener = listener
    }

    fun setOnTipOptionsListener(listener: OnTipOptionsListener?) {
        tipOptionsListener = listener
    }

    fun setOnContentClickListener(listener: View.OnClickListener?) {
        contentClickListener = listener
    }

    /**
     * Must be called before the first setData by subclasses that blur during setup.
     */
    fun setBgImageView(bgImageView: BlurBgImageView?) {
        blurBgImageView = bgImageView
    }
}
