/*
 * Snaps a paging scroll so that the target item's start edge lines up with the list's start
 * padding rather than its centre. calculateDistanceToFinalSnap measures that gap on each
 * scrollable axis, using orientation helpers cached per layout manager.
 */
package com.baidu.newbridge.modules.square.view.lpic

import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * @desc   : 将item对齐到起始位置的PagerSnapHelper
 */
class StartSnapHelper : PagerSnapHelper() {

    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    /**
     * The result is positive when the item starts after the padded edge: a decorated start of 40
     * px with 14 px of start padding gives 26 px to scroll.
     */
    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding
    }

    /**
     * Reuses the cached helper while the same layout manager is passed, and builds a new one when
     * it changes.
     */
    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager) =
        if (horizontalHelper != null && horizontalHelper!!.layoutManager == layoutManager) {
            horizontalHelper!!
        } else {
            horizontalHelper =
                OrientationHelper.createHorizontalHelper(layoutManager)
            horizontalHelper!!
        }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager) =
        if (verticalHelper != null && verticalHelper!!.layoutManager == layoutManager) {
            verticalHelper!!
        } else {
            verticalHelper =
                OrientationHelper.createVerticalHelper(layoutManager)
            verticalHelper!!
        }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        val out = IntArray(2)
        // Any axis the manager cannot scroll gets 0, so a horizontal list only moves along x.
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager))
        } else {
            out[1] = 0
        }
        return out
    }
}
