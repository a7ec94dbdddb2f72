/*
 * Tests the loading views on their own: the list footer, the paged list's empty and error pages
 * with its show-state listener, and the dialog loading view. host() puts each view in a
 * FrameLayout as the activity's content, replacing whatever was there, so visibility and isShown
 * reflect an attached view. Shown texts are read with AppTestSupport.shownTexts.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.crm.customui.listview.page.PageListView
import com.baidu.crm.customui.loading.DialogLoadingView
import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.crm.customui.loading.ViewLoading
import com.baidu.newbridge.OnPageShowStateListener
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadingViewsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Generic, so the caller keeps the view's own type.
     */
    private fun <T : View> host(view: T): T {
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        return view
    }

    /** The list footer: its click (retry) counts only while it shows a message, not while loading. */
    @Test
    fun footerRetriesOnlyFromItsMessage() {
        var retries = 0
        val footer = host(ViewLoading(activity))
        footer.setErrorClick { retries++ }
        footer.showProgressDefault()
        assertEquals(View.VISIBLE, footer.findViewById<View>(R.id.loadingProgress).visibility)
        // While the progress shows, the click is ignored and the counter stays at 0.
        footer.performClick()
        assertEquals(0, retries)

        footer.showMessageDefault("点击加载更多")
        // The progress becomes INVISIBLE rather than GONE once the message shows.
        assertEquals(View.INVISIBLE, footer.findViewById<View>(R.id.loadingProgress).visibility)
        // The message is the only text shown.
        assertEquals(listOf("点击加载更多"), AppTestSupport.shownTexts(footer))
        footer.performClick()
        assertEquals(1, retries)
    }

    /**
     * The paged list's page as the square search sets it up: its own empty view for no results;
     * the page tells its listener what it shows.
     */
    @Test
    fun customEmptyViewAndShownStates() {
        val shown = ArrayList<String>()
        val list = host(PageListView(activity))
        val empty = LayoutInflater.from(activity).inflate(R.layout.empty_square_search, null)
        // Given before start, so the page uses this view for its empty state.
        list.setCustomEmptyView(empty)
        list.setPageShowStateListener(object : OnPageShowStateListener {
            override fun onEmptyShown() {
                shown.add("empty")
            }

            override fun onErrorShown(vararg messages: String?) {
                shown.add("error " + messages.joinToString())
            }
        })
        // no request source: nothing to load, so the empty page
        list.start()
        assertTrue(empty.isShown)
        // The page reports state 3 after a start with nothing to load; showError below moves it to
        // 2.
        assertEquals(3, list.pageLoadingState)
        list.showError("网络不给力")
        assertEquals(2, list.pageLoadingState)
        // The error page replaces the custom empty view, which is then hidden.
        assertTrue(!empty.isShown)
        // The listener hears each state once, in order, and the error call receives the message as
        // its vararg.
        assertEquals(listOf("empty", "error 网络不给力"), shown)

        // an empty message falls back to the default one
        val page = host(PageLoadingView(activity))
        // null counts as no message, so the page shows its default text.
        page.showEmptyMessage(null)
        assertEquals(listOf("暂无内容"), AppTestSupport.shownTexts(page))
    }

    @Test
    fun dialogLoadingViewFromLayout() {
        // its image is a Fresco view: the app's start-up provider sets Fresco up
        AppTestSupport.backend()
        // Built with null attrs, the view inflates its own layout, so its image and text views can
        // be found by id.
        val view = host(DialogLoadingView(activity, null))
        assertNotNull(view.findViewById<AImageView>(R.id.dialogLoadingImage))
        assertTrue(view.findViewById<TextView>(R.id.dialogLoadingText).isShown)
    }
}
