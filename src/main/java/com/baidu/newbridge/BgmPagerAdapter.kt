/*
 * Keeps names and fragments as parallel lists, so a name's index is its page position.
 * onTabSelected maps a tab name to that position and moves the pager; the callback that
 * bindViewPager registers maps a selected page back to its tab name. onTabSelected skips the move
 * when the pager is already on that page.
 */
package com.baidu.newbridge

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.baidu.crm.customui.tab.SelectTabView

/**
 * Music category pages, one per tab name; keeps the tab row and the pager on the same page.
 */
class BgmPagerAdapter(activity: Activity) : FragmentStateAdapter(activity as FragmentActivity) {
    private val names = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()
    private var viewPager: ViewPager2? = null

    /**
     * A repeated name adds a second page, but indexOf finds only the first, so selecting that name
     * never reaches the second.
     */
    fun addFragment(name: String, fragment: Fragment) {
        names.add(name)
        fragments.add(fragment)
        // Reports the new page at the end, e.g. the third call inserts position 2.
        notifyItemInserted(fragments.size - 1)
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    /**
     * Tab row to pager.
     */
    fun onTabSelected(name: String?) {
        // An unknown or null name gives -1 and the pager stays where it is; before bindViewPager
        // viewPager is null and nothing moves.
        val index = names.indexOf(name)
        if (index >= 0 && viewPager?.currentItem != index) {
            viewPager?.setCurrentItem(index, true)
        }
    }

    /**
     * Sets this adapter on the pager, lets page swipes select the tab and selects the first tab.
     */
    fun bindViewPager(viewPager: ViewPager2, tabView: SelectTabView) {
        this.viewPager = viewPager
        if (viewPager.adapter !== this) {
            viewPager.adapter = this
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Guards against a page position that has no matching name.
                if (position in names.indices) {
                    tabView.selectTab(names[position], false)
                }
            }
        })
        // Selects the first tab to match the pager's starting page; with no pages added, no tab is
        // selected.
        if (names.isNotEmpty()) {
            tabView.selectTab(names[0], false)
        }
    }
}
