/*
 * Gives a view an outline whose bottom two corners are rounded with a 20dp radius.
 */
package com.baidu.newbridge.modules.main.main.view

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import com.baidu.newbridge.DensityUtil

class RoundOutlineProvider : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline?) {
        val offset = DensityUtil.dp2px(20F)
        // Starting the rect 20dp above the view moves the top rounded corners outside its bounds,
        // leaving only the bottom ones inside.
        val rect = Rect(0, -offset, view.width, view.height)
        outline?.setRoundRect(rect, DensityUtil.dp2px(20F).toFloat())
    }
}
