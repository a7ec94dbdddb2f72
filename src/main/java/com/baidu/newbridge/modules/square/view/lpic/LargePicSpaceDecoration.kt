/*
 * Gives every card in the large-picture list the same left gap of 14.79dp, whatever its adapter
 * position, so the first card is indented exactly like the rest.
 */
package com.baidu.newbridge.modules.square.view.lpic

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.DensityUtils

/**
 * @desc   : 大图推荐列表item间的间距
 */
class LargePicSpaceDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        parent.getChildAdapterPosition(view)
        outRect.left = DensityUtils.dp2px(14.79f)
    }
}
