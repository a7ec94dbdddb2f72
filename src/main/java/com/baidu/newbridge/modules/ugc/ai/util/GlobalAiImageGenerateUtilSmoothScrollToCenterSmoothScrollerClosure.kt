package com.baidu.newbridge.modules.ugc.ai.util

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

internal class GlobalAiImageGenerateUtilSmoothScrollToCenterSmoothScrollerClosure(context: Context) :
    LinearSmoothScroller(context) {
    lateinit var recyclerView: RecyclerView

    lateinit var layoutManager: LinearLayoutManager

    override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
        // 获取RecyclerView的宽度
        val recyclerViewWidth = recyclerView.width

        // 获取子项的宽度
        val childWidth = view.width

        // 计算子项居中所需的偏移量
        val childLeft = layoutManager.getDecoratedLeft(view)
        val childCenter = childLeft + childWidth / 2
        val recyclerViewCenter = recyclerViewWidth / 2

        // A negative value means the child's centre lies right of the list's centre, for example a
        // child at 600 with width 200 in a 1000-wide list gives 500 - 700 = -200.
        return recyclerViewCenter - childCenter
    }

    override fun getHorizontalSnapPreference(): Int {
        return SNAP_TO_START
    }

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // The speed depends on screen density: at 400 dpi, each pixel takes 0.25 ms.
        return 100f / displayMetrics.densityDpi
    }
}
