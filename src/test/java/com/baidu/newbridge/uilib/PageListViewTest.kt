/*
 * Tests PageListView's paging against Source, a page supplier that answers synchronously and logs
 * every page number asked for. show() hosts a list, gives it the source and calls start, which
 * asks for page 1. Scrolling to the last row with setSelection and idling lets the list ask for
 * the next page, and failures or empty pages decide what the page loading view or footer shows.
 * Helpers find the PageLoadingView, read the footer's hint and click a shown text, so the tests
 * assert only on visible results and on Source.asked.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.view.MotionEvent
import androidx.core.view.ViewCompat
import com.baidu.crm.customui.behavior.ANestedScrollView
import com.baidu.crm.customui.listview.page.PageListView
import com.baidu.newbridge.ListEventListener
import com.baidu.newbridge.view.list.YXPageListView
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.newbridge.ListDataAdapter
import com.baidu.newbridge.PageData
import com.baidu.newbridge.PageDataCallback
import com.baidu.newbridge.PageListAdapter
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PageListViewTest {

    /** Pages of rows "p.i"; a page number missing from [pages] answers no rows, one in [failing] fails. */
    class Source(var pages: Map<Int, Int>, val failing: MutableSet<Int> = HashSet()) : PageListAdapter<String> {
        /**
         * Every page number in request order, duplicates kept, so retries show up as repeats.
         */
        val asked = ArrayList<Int>()

        override fun createAdapter(list: MutableList<String>): ListDataAdapter<String> = object : ListDataAdapter<String>(list) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                TextView(parent.context).apply {
                    text = dataList[position]
                    // Each row is 200 px tall, so twenty rows overflow the screen and setSelection
                    // has somewhere to scroll.
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200)
                }
        }

        override fun loadPageData(page: Int, callback: PageDataCallback) {
            asked.add(page)
            if (page in failing) {
                // Returns without a success call, so the list sees only the failure, while asked
                // still records the attempt.
                callback.onFail(-1, "网络不给力")
                return
            }
            // For page 2 with 3 rows this gives "2.1", "2.2", "2.3"; a page absent from the map
            // gives an empty list.
            val rows = (1..(pages[page] ?: 0)).map { "$page.$it" }
            callback.onSuccess(object : PageData<String> {
                override fun getPageDataList(): List<String> = rows
            })
        }
    }

    private fun show(source: Source): PageListView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = PageListView(activity)
        activity.setContentView(list)
        list.setPageListAdapter(source)
        list.start()
        // start asks for page 1 at once, and idling lets the work it posts run.
        idle()
        return list
    }

    /** What the page (loading, error, empty) shows. */
    private fun texts(list: PageListView) = AppTestSupport.shownTexts(pageLoading(list))

    /**
     * Depth-first search. A PageLoadingView is returned as is, and a group's children are tried in
     * order. runCatching turns a subtree without one into null so the search moves on, while the
     * top call throws if none exists anywhere.
     */
    private fun pageLoading(v: View): PageLoadingView =
        if (v is PageLoadingView) v else (0 until (v as ViewGroup).childCount).firstNotNullOf { i ->
            v.getChildAt(i).let { c -> if (c is ViewGroup || c is PageLoadingView) runCatching { pageLoading(c) }.getOrNull() else null }
        }

    @Test
    fun scrollingToTheEndLoadsTheNextPageUntilOneIsEmpty() {
        val source = Source(mapOf(1 to 20, 2 to 20))
        val list = show(source)
        assertEquals(listOf(1), source.asked)
        assertTrue(list.isPageLoadSuccess)

        // Row 19 is the last of page 1's 20 rows, which makes the list ask for page 2.
        list.listView.setSelection(19)
        idle()
        assertEquals(listOf(1, 2), source.asked)
        // Counts only data rows: header and footer views are taken off the adapter's count, giving
        // 20 + 20 = 40.
        assertEquals(40, list.listView.adapter.count - list.listView.headerViewsCount - list.listView.footerViewsCount)

        list.listView.setSelection(39)
        idle()
        // Page 3 is missing from the map, so it answers no rows, and that empty page marks
        // everything loaded.
        assertEquals(listOf(1, 2, 3), source.asked)
        assertTrue(list.isLoadAll)
        assertEquals("到底了，没有更多内容了", footerText(list))
        // all loaded: the end asks for no more
        list.loadNextPage()
        assertEquals(listOf(1, 2, 3), source.asked)
    }

    @Test
    fun noRowsShowsTheEmptyView() {
        val source = Source(emptyMap())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = PageListView(activity)
        activity.setContentView(list)
        // Set before start, so the empty page shows these two texts.
        list.setEmpty("还没有内容", "去看看别的吧")
        list.setPageListAdapter(source)
        list.start()
        idle()
        // With no rows, the list itself is hidden (INVISIBLE, not GONE) under the empty page.
        assertEquals(View.INVISIBLE, list.listView.visibility)
        assertEquals(listOf("还没有内容", "去看看别的吧"), texts(list))
    }

    @Test
    fun failedFirstPageShowsTheErrorAndItsClickReloads() {
        val source = Source(mapOf(1 to 3), hashSetOf(1))
        val list = show(source)
        // After the failed page 1, the page reports state 2 and shows the error text.
        assertEquals(2, list.pageLoadingState)
        assertTrue(texts(list).contains("网络不给力"))

        source.failing.clear()
        // Clicking the error page's last shown text asks for page 1 again, which now succeeds with
        // three rows.
        clickText(list, texts(list).last())
        idle()
        assertEquals(listOf(1, 1), source.asked)
        assertTrue(list.isPageLoadSuccess)
        assertEquals(listOf("1.1", "1.2", "1.3"), AppTestSupport.shownTexts(list.listView).take(3))
    }

    @Test
    fun failedNextPageAsksForTheSamePageAgainFromTheFooter() {
        val source = Source(mapOf(1 to 20, 2 to 20), hashSetOf(2))
        val list = show(source)
        list.listView.setSelection(19)
        idle()
        assertEquals(listOf(1, 2), source.asked)
        // Held before the retry, so the click goes to the same footer that showed the message.
        val footer = list.listView.viewLoading
        // After the failed page 2, the footer offers this retry message instead of the end text.
        assertEquals("点击加载更多", footerText(list))

        source.failing.clear()
        footer.performClick()
        idle()
        // The retry asks for page 2 again, not page 3, so a failure does not move the page number
        // on.
        assertEquals(listOf(1, 2, 2), source.asked)
        assertEquals(40, list.listView.adapter.count - list.listView.headerViewsCount - list.listView.footerViewsCount)
    }

    /** The app's list (pull-down on) as the message lists use it: a pull reloads page 1 in place. */
    @Test
    fun pullDownReloadsTheFirstPage() {
        val source = Source(mapOf(1 to 20, 2 to 20))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = YXPageListView(activity)
        activity.setContentView(list)
        list.setCustomerRefreshLottieRes("lottie/push-loading-grey.json")
        list.setPageListAdapter(source)
        list.start()
        idle()
        // Page 1 now answers only 3 rows, so after the refresh exactly those three should be
        // listed.
        source.pages = mapOf(1 to 3)
        list.autoRefresh(false)
        // Three seconds of looper time let the refresh run its reload and settle back to
        // RefreshState.None.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(listOf(1, 1), source.asked)
        // Exactly three rows: the refresh replaces page 1's earlier twenty rows instead of adding
        // to them.
        assertEquals(listOf("1.1", "1.2", "1.3"), AppTestSupport.shownTexts(list.listView))
        assertEquals(RefreshState.None, list.state)
    }

    /** In an ANestedScrollView, a nested scroll of the list puts the scroll view's own list-event listener on it. */
    @Test
    fun nestedScrollViewTakesOverTheListEvents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val scroll = ANestedScrollView(activity, null)
        val list = PageListView(activity)
        scroll.addView(list, ViewGroup.LayoutParams(-1, 800))
        activity.setContentView(scroll)
        list.setPageListAdapter(Source(mapOf(1 to 5)))
        list.start()
        idle()
        var downs = 0
        // Set after the list has loaded, so the count comes from this listener alone.
        list.setListEventListener(object : ListEventListener() {
            override fun onDown() {
                downs++
            }
        })
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0)
        list.listView.dispatchTouchEvent(down)
        assertEquals(1, downs)
        // Reports a 10 px vertical touch pre-scroll from the list, which makes the scroll view put
        // its own listener on the list. The same down event then no longer reaches the test's
        // listener.
        scroll.onNestedPreScroll(list, 0, 10, IntArray(2), ViewCompat.TYPE_TOUCH)
        list.listView.dispatchTouchEvent(down)
        assertEquals(1, downs)
    }

    /** The footer's message, while it shows one. */
    private fun footerText(list: PageListView): String? {
        val hint = list.listView.viewLoading.findViewById<TextView>(R.id.loadingHint)
        // Null unless both the footer and its hint are visible, so a footer showing progress gives
        // null.
        return if (list.listView.viewLoading.visibility == View.VISIBLE && hint.visibility == View.VISIBLE) hint.text.toString() else null
    }

    /**
     * 100 ms of looper time runs the posted loads and layout; longer animations need idleFor with
     * more time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun clickText(root: View, text: String) {
        fun find(v: View): View? {
            // Matches only a TextView that is shown and whose text is exactly the one given; the
            // first in depth-first order wins.
            if (v is TextView && v.isShown && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // performClick returns true only when a click listener ran, so the assert also proves the
        // text was clickable.
        assertTrue("no \"$text\"", find(root)!!.performClick())
    }
}
