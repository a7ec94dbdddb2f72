/*
 * Serves ready-made fragments to ViewPager2; each fragment's hashCode is its item id, so after a
 * list swap containsItem tells the pager which old pages are gone.
 */
package com.baidu.newbridge.modules.ugc.timbre.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pages of the timbre tabs; the whole page list can be replaced when the list is loaded again.
 */
class TimbreViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    private var fragments: List<Fragment>? = null

    fun getFragments(): List<Fragment>? = fragments

    fun setFragments(fragments: List<Fragment>?) {
        // Does not notify; call notifyDataSetChanged after replacing the list.
        this.fragments = fragments
    }

    override fun getItemCount(): Int = fragments?.size ?: 0

    /**
     * Returns the stored instance rather than a new one, so setFragments must come first.
     */
    override fun createFragment(position: Int): Fragment = fragments!![position]

    override fun getItemId(position: Int): Long = fragments!![position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean {
        return fragments?.any { it.hashCode().toLong() == itemId } == true
    }
}
