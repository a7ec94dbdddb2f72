/*
 * Tests SelectTabView joined to a ViewPager in both directions: the tab select listener moves the
 * pager, and the pager's page change selects the tab again with the user flag set to false. show()
 * builds this in a fresh activity and fills two shared lists: selected (the tags told to the
 * select listener) and fromUser (the user flag each click-select call carries). The tests compare
 * both lists after clicks and swipes.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectTabViewTest {

    private val selected = ArrayList<String>()
    private val fromUser = ArrayList<Boolean>()
    private lateinit var tabs: SelectTabView
    private lateinit var pager: ViewPager

    /** The tabs over a pager as the message tab joins them: a tab selects its page, a swipe its tab. */
    private fun show() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        tabs = SelectTabView(activity, null)
        pager = ViewPager(activity)
        // Gives the pager an id of its own before it is added to the layout.
        pager.id = View.generateViewId()
        root.addView(tabs)
        root.addView(pager, LinearLayout.LayoutParams(-1, 400))
        activity.setContentView(root)
        tabs.setOnTabSelectListener {
            selected.add(it)
            // "like" is page 1; every other tag, "history" included, is page 0.
            pager.setCurrentItem(if (it == "like") 1 else 0, false)
        }
        tabs.setOnTabClickSelectListener { _, user -> fromUser.add(user) }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Passing false marks this selection as not made by the user, which shows up in
                // fromUser.
                tabs.selectTab(if (position == 1) "like" else "history", false)
            }
        })
        tabs.addTab("history", "聊过")
        tabs.addTab("like", "赞过")
        // A tab with an empty tag; the child count checked in the test shows it is not added.
        tabs.addTab("", "no tag")
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, o: Any) = view === o
            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                TextView(activity).also { it.text = "page$position"; container.addView(it) }
            override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
        }
        // The first selection: it reports "history" to the select listener and false to fromUser.
        tabs.selectTab("history", false)
        tabs.setTabStyle(R.color.color_square_tab, R.drawable.bg_mine_tab_line)
        tabs.layoutTabs(14, 14, 28, 2, 36)
    }

    @Test
    fun aTabClickSelectsItsPageAndASwipeItsTab() {
        show()
        // Two tabs, not three, because the empty-tagged one was left out.
        assertEquals(2, tabs.childCount)
        assertEquals(listOf("history"), selected)

        tabs.findTabByTag("like")!!.performClick()
        assertEquals(1, pager.currentItem)
        assertEquals("like", tabs.selectTab)
        assertTrue(tabs.findTabByTag("like")!!.isSelect)
        assertFalse(tabs.findTabByTag("history")!!.isSelect)
        // false from the first selectTab in show(), true from this click.
        assertEquals(listOf(false, true), fromUser)

        // the selected tab clicked again tells no one
        tabs.findTabByTag("like")!!.performClick()
        // Clicking the already selected tab leaves selected unchanged.
        assertEquals(listOf("history", "like"), selected)

        // Moving the pager selects "history" through the page change listener and adds false to
        // fromUser.
        pager.setCurrentItem(0, false)
        assertEquals("history", tabs.selectTab)
        assertTrue(tabs.findTabByTag("history")!!.isSelect)
        assertEquals(listOf(false, true, false), fromUser)
        // An unknown tag finds nothing and gives null.
        assertNull(tabs.findTabByTag("gone"))
    }

    @Test
    fun withSelectionOffATabIsRememberedButNotShownOrReported() {
        show()
        tabs.setSelectEnable(false)
        // The tag is stored as the selection, but the pager stays on page 0, the tab is not marked
        // and the listener hears nothing new.
        tabs.findTabByTag("like")!!.performClick()
        assertEquals(0, pager.currentItem)
        assertEquals("like", tabs.selectTab)
        assertFalse(tabs.findTabByTag("like")!!.isSelect)
        assertEquals(listOf("history"), selected)
    }
}
