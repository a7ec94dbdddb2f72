/*
 * Exercises the shared loading base activity and the home dialog queue under Robolectric. A small
 * LoadingBaseActivity subclass supplies a layout and counts calls to onErrorRetry. The first load
 * and the retry button both reach onErrorRetry. The state test switches the page between states
 * and reads PageLoadingView's loadingState number and the content view's visibility. The queue
 * test feeds ConfirmStep dialogs into DialogManager and advances them by clicking their buttons,
 * which findText finds by label.
 */
package com.baidu.newbridge.core

import android.view.View
import android.widget.TextView
import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.newbridge.BaseDialog
import com.baidu.newbridge.ConfirmDialog2
import com.baidu.newbridge.DialogManager
import com.baidu.newbridge.activity.common.LoadingBaseActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BaseScreensTest {

    /** A page on the base screen: its content layout and a count of (re)loads. */
    class SamplePage : LoadingBaseActivity() {
        /**
         * Counts calls to onErrorRetry; setup() alone brings it to 1, so the first load goes
         * through the same hook as a retry.
         */
        var loads = 0
        override fun getFragmentLayoutId() = R.layout.activity_about
        override fun initExtraViews() = setTitleText("页面")
        override fun onErrorRetry() {
            loads++
        }
    }

    /**
     * The base screen's convention: hideLoading shows the spinner, showLoading(msg) the error
     * with retry, showError(msg) the empty message, showContent the page; retry reloads.
     */
    @Test
    fun loadingErrorEmptyAndContentStates() {
        AppTestSupport.backend()
        val controller = Robolectric.buildActivity(SamplePage::class.java).setup()
        val page = controller.get()
        val loading = page.findViewById<PageLoadingView>(R.id.base_loading_view)
        val content = page.findViewById<View>(R.id.fragment_content)
        assertEquals(1, page.loads)
        assertTrue(AppTestSupport.shownTexts(page.window.decorView).contains("页面"))

        page.hideLoading()
        // The loading view reports 1 after hideLoading, 2 after showLoading(msg) and 3 after
        // showError(msg); the content stays invisible while the spinner is up.
        assertEquals(1, loading.loadingState)
        assertEquals(View.INVISIBLE, content.visibility)

        page.showLoading("网络不给力")
        assertEquals(2, loading.loadingState)
        val texts = AppTestSupport.shownTexts(loading)
        assertTrue(texts.toString(), texts.contains("网络不给力"))
        // The retry control is taken to be the last text shown in the loading view, so this relies
        // on the retry label following the message in view order.
        val retry = findText(loading, texts.last())
        retry.performClick()
        assertEquals(2, page.loads)

        page.showError("还没有作品")
        assertEquals(3, loading.loadingState)
        assertTrue(AppTestSupport.shownTexts(loading).contains("还没有作品"))

        page.showContent()
        assertEquals(View.GONE, loading.visibility)
        assertEquals(View.VISIBLE, content.visibility)

        // The loading dialog is shown just before the activity is paused, stopped and destroyed,
        // so teardown runs with the dialog still up.
        page.showLoadingDialog()
        controller.pause().stop().destroy()
    }

    /** One queue step: a confirm dialog whose button ends the step. */
    class ConfirmStep(private val title: String, private val show: Boolean, private val log: MutableList<String>) : BaseDialog() {
        /**
         * When this returns false the queue passes over the step without calling showDialog, so
         * that step's title never reaches the log.
         */
        override fun shouldShow() = show

        override fun showDialog() {
            log.add(title)
            val dialog = ConfirmDialog2(context)
            dialog.setTitle(title)
            // next() runs only from the button's click listener, so the queue stays on this step
            // until the button is pressed.
            dialog.setPositiveButton("好的") { _, _ -> next() }
            dialog.show()
        }
    }

    /**
     * The home dialog queue waits for the page cover, then shows its steps one at a time in
     * order, skipping those that need not show; a step ends when its dialog's button is pressed.
     */
    @Test
    fun dialogQueueShowsStepsInTurn() {
        AppTestSupport.backend()
        val page = Robolectric.buildActivity(SamplePage::class.java).setup().get()
        val log = ArrayList<String>()
        val queue = DialogManager(page)
        queue.setCancelable(false)
        queue.addDialog(ConfirmStep("内容偏好", true, log))
        queue.addDialog(ConfirmStep("通知", false, log))
        queue.addDialog(ConfirmStep("引导", true, log))
        // Adding steps shows nothing by itself; the queue has not started yet.
        assertEquals(emptyList<String>(), log)
        // After these two dismiss calls, exactly the first step has shown.
        queue.dismiss()
        queue.dismiss()
        assertEquals(listOf("内容偏好"), log)
        val first = ShadowDialog.getLatestDialog()
        findText(first.window!!.decorView, "好的").performClick()
        // Pressing the button closes the first dialog, and the queue passes over the "通知" step,
        // which need not show, straight to "引导".
        assertFalse(first.isShowing)
        assertEquals(listOf("内容偏好", "引导"), log)
        assertFalse(queue.isFinished())
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "好的").performClick()
        assertTrue(queue.isFinished())
    }

    /**
     * Depth-first search for a TextView with exactly this text. Each child's subtree is searched
     * inside runCatching, so a miss there, which is thrown as an AssertionError, becomes null and
     * the search moves on to the next sibling. Only the outermost call lets the error escape when
     * nothing under root matches.
     */
    private fun findText(root: View, text: String): View {
        if (root is TextView && root.text.toString() == text) return root
        if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) {
                val found = runCatching { findText(root.getChildAt(i), text) }.getOrNull()
                if (found != null) return found
            }
        }
        throw AssertionError("no $text")
    }
}
