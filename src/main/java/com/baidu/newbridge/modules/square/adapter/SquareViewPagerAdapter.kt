/*
 * Backs a ViewPager2 with a caller-supplied list of fragment instances, using each instance's
 * identity hash as its item id.
 */
package com.baidu.newbridge.modules.square.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The tab pages of the square. Pages are identified by their fragment, so a new list of
 * fragments replaces the old pages.
 */
class SquareViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private var fragments: List<Fragment> = emptyList()

    fun setFragments(fragments: List<Fragment>) {
        // Copies the list, so later changes to the caller's list don't alter the pages; this
        // method does not notify the adapter itself.
        this.fragments = ArrayList(fragments)
    }

    fun getFragments(): List<Fragment> = fragments

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()

    /**
     * FragmentStateAdapter calls this to decide which saved pages still exist; an id survives only
     * if its fragment is in the current list.
     */
    override fun containsItem(itemId: Long): Boolean {
        return fragments.any { System.identityHashCode(it).toLong() == itemId }
    }
}
