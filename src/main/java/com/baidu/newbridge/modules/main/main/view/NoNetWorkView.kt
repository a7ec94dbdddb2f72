/*
 * Shows the no-network layout and forwards taps on its retry text to retryClickListener, which
 * callers assign after construction.
 */
package com.baidu.newbridge.modules.main.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.baidu.crm.customui.baseview.BaseView
import com.baidu.yuexia.R

class NoNetWorkView : BaseView {

    var retryClickListener : View.OnClickListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(context: Context?): Int {
        return R.layout.view_no_net_work
    }

    override fun init(context: Context?) {
        // The listener is read on each tap, so it can be set or replaced after init; while it is
        // null, taps do nothing.
        findViewById<TextView>(R.id.retryTv).setOnClickListener {
            retryClickListener?.onClick(it)
        }
    }

}
