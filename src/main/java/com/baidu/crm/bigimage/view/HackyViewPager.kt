/*
 * A ViewPager that catches IllegalArgumentException thrown by the base class's touch interception
 * and reports the event as not intercepted.
 */
package com.baidu.crm.bigimage.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class HackyViewPager: ViewPager {
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
