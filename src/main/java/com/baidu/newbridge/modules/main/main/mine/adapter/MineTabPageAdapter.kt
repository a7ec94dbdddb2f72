/*
 * Serves pages straight from the view list. Each page object is its own view, so isViewFromObject
 * compares by identity, and destroyItem detaches the view so it can be added again later.
 */
package com.baidu.newbridge.modules.main.main.mine.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pager over a fixed list of page views, in list order.
 */
class MineTabPageAdapter(private val views: List<View>) : PagerAdapter() {

    fun getViews(): List<View> = views

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        // Adding a view that still has a parent throws, so a page that is still attached is
        // returned as it is.
        if (view.parent == null) {
            container.addView(view)
        }
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
