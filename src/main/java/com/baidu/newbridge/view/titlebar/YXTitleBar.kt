/*
 * Custom title bar view that inflates view_yx_titlebar, binds its title text and three icons, and
 * routes their clicks. Either back icon records a user back press, calls onBackPressed when the
 * host is an Activity, and then notifies onTitleBarClickListener. XML attributes read in initAttrs
 * can move the close action to the right icon or set the title. Both attribute paths touch
 * lateinit views, so init must have run before initAttrs.
 */
package com.baidu.newbridge.view.titlebar

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.newbridge.StyleableIds
import com.baidu.yuexia.R

class YXTitleBar : BaseView {
    /**
     * Optional; every click handler uses a safe call, so leaving it null only skips the callbacks.
     */
    var onTitleBarClickListener: OnTitleBarClickListener? = null

    private lateinit var titleTv: TextView
    private lateinit var backIv: ImageView
    private lateinit var rightIv: ImageView
    private lateinit var closeBack: ImageView
    /**
     * Set to true by either back icon's click and never reset, so getUserClick reports whether any
     * back click has happened during the view's life.
     */
    private var isUserClickBack = false

    /**
     * Takes no attribute set, so no styled attributes are applied and the title and icons keep
     * their layout defaults.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initAttrs(context, attrs)
    }

    /**
     * Exactly one back icon is shown: true shows the back arrow, false shows the close icon
     * instead.
     */
    fun changeBackDrawable(isBack: Boolean) {
        if (isBack) {
            backIv.visibility = VISIBLE
            closeBack.visibility = GONE
        } else {
            backIv.visibility = GONE
            closeBack.visibility = VISIBLE
        }
    }

    private fun backImInRight(isInRight: Boolean) {
        // Only true acts: both left icons become INVISIBLE, not GONE, so their space stays in the
        // layout while the right icon takes over as the close button.
        if (isInRight) {
            //设置返回图标在右侧
            backIv.visibility = INVISIBLE
            closeBack.visibility = INVISIBLE
            rightIv.visibility = VISIBLE
            rightIv.setImageDrawable(context.getDrawable(R.drawable.icon_ugc_create_close))
            // Replaces the listener set in init: onClickRightImg is notified first, then an
            // Activity host gets onBackPressed.
            rightIv.setOnClickListener {
                onTitleBarClickListener?.onClickRightImg()
                if (context is Activity) {
                    (context as Activity).onBackPressed()
                }
            }
        }
    }

    /**
     * Index is the position within StyleableIds.YXTitleBar: 0 is the boolean that moves the close
     * action right, 1 is the title text, and any other index is ignored.
     */
    private fun initAttr(index: Int, array: TypedArray) = when (index) {
        0 -> {
            backImInRight(array.getBoolean(index, false))
        }
        1 -> {
            setTitleText(array.getText(index).toString())
        }
        else -> {
        }
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        if (null == attrs) {
            return
        }
        val array = context.obtainStyledAttributes(attrs, StyleableIds.YXTitleBar)
        val count = array.indexCount
        // indexCount covers only the attributes actually present, so absent ones are skipped
        // rather than applied with defaults.
        for (i in 0 until count) {
            initAttr(array.getIndex(i), array)
        }
        // The TypedArray is recycled only after every attribute has been read, since it must not
        // be used afterwards.
        array.recycle()
    }

    override fun getLayoutId(context: Context): Int {
        return R.layout.view_yx_titlebar
    }

    override fun init(context: Context) {
        titleTv = findViewById(R.id.tbarTitle)
        backIv = findViewById(R.id.tbarLeftBack)
        closeBack = findViewById(R.id.tbarCloseBack)
        rightIv = findViewById(R.id.tbarRightImg)
        rightIv.setOnClickListener {
            onTitleBarClickListener?.onClickRightImg()
        }
        backIv.setOnClickListener {
            // The flag is set before onBackPressed, so anything checking getUserClick during the
            // back press already sees true.
            isUserClickBack = true
            if (context is Activity) {
                context.onBackPressed()
            }
            // The listener is notified only after onBackPressed has returned.
            onTitleBarClickListener?.onClickBack()
        }
        closeBack.setOnClickListener {
            isUserClickBack = true
            if (context is Activity) {
                context.onBackPressed()
            }
            onTitleBarClickListener?.onClickBack()
        }
    }

    /**
     * A null drawable leaves the current image; otherwise its bounds become width by height from
     * the origin before it is assigned.
     */
    fun setLeftDrawable(drawable: Drawable?, width: Int, height: Int) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height)
            backIv.setImageDrawable(drawable)
        }
    }

    fun getUserClick(): Boolean {
        return isUserClickBack
    }

    fun setRightDrawable(drawable: Drawable?, width: Int, height: Int) {
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height)
            rightIv.setImageDrawable(drawable)
        }
    }

    fun setRightDrawable(drawable: Drawable?) {
        if (drawable != null) {
            rightIv.setImageDrawable(drawable)
        }
    }

    /**
     * Hides the whole bar and frees its layout space.
     */
    fun setTitleBarGone() {
        this.visibility = GONE
    }

    fun setTitleText(text: String?) {
        titleTv.text = text
    }

    fun setTitleTextColor(color: Int) {
        titleTv.setTextColor(color)
    }

}
