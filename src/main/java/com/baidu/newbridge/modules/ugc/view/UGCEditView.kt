/*
 * Defines an EditText subclass whose two constructors both call initView, which has an empty body,
 * and which keeps two private bracketed tag constants.
 */
package com.baidu.newbridge.modules.ugc.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class UGCEditView : EditText {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(getContext())
    }

    private fun initView(context: Context) {
    }

    companion object {
        private const val userTag = "[用户]"
        private const val roleTag = "[角色]"
    }
}
