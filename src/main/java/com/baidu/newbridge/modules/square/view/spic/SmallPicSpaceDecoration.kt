/*
 * Sets the left spacing for small-picture cards: a wider 14.79dp before the first card and 10.44dp
 * before each later one.
 */
package com.baidu.newbridge.modules.square.view.spic

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.DensityUtils

/**
 * @desc   : 小图item间的间距
 */
class SmallPicSpaceDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildAdapterPosition(view)
        // Any other position, including -1 for a view no longer in the adapter, takes the narrower
        // gap.
        if (itemPosition == 0) {
            outRect.left = DensityUtils.dp2px(14.79f)
        } else {
            outRect.left = DensityUtils.dp2px(10.440001f)
        }
    }
}
