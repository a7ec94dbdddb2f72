/*
 * Pages a fixed list of preview fragments. A page position is used directly as a list index, so
 * the page count equals the list size and any position outside the list throws.
 */
package com.baidu.crm.bigimage.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ImagePreviewAdapter(fragmentManager : FragmentManager, fragmentList : List<ImagePreviewFragment>):
    FragmentStatePagerAdapter(fragmentManager) {

    private val fragments : List<ImagePreviewFragment> = fragmentList

    override fun getItem(pos: Int): Fragment {
        return fragments[pos]
    }

    override fun getCount(): Int {
        return fragments.size
    }


}
