/*
 * Tests TipPopView's timing and its show-once key. Each test anchors a tip to an ImageView in a
 * fresh activity, moves the paused main looper's clock with idle(), and reads the shown text from
 * the latest PopupWindow. The delayed test passes a delay and a duration to show. The keyed test
 * sets a preference key so that a second tip with the same key stays hidden.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.view.pop.TipPopShowListener
import com.baidu.newbridge.view.pop.TipPopView
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TipPopViewTest {

    /**
     * Advances the main looper's clock by ms and runs everything that falls due, so delayed tip
     * work fires only when the test lets that time pass.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun anchor(): ImageView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val anchor = ImageView(activity)
        activity.setContentView(FrameLayout(activity).apply { addView(anchor, FrameLayout.LayoutParams(100, 100)) })
        // Lets the layout run so the anchor has a size and a window position before a tip is
        // attached to it.
        idle(10)
        return anchor
    }

    /**
     * Returns null when there is no popup, when the popup is dismissed, or when its content has no
     * tipText view.
     */
    private fun shownTip(): String? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        ?.takeIf { it.isShowing }?.contentView?.findViewById<TextView>(R.id.tipText)?.text?.toString()

    /** As the teen-mode home shows its exit tip: after 3 s, for 3 s. */
    @Test
    fun delayedTipShowsForItsTime() {
        val anchor = anchor()
        val shows = ArrayList<String>()
        val tip = TipPopView()
        tip.setShowListener(object : TipPopShowListener {
            override fun onShow() {
                shows.add("show")
            }

            override fun onClick(): Boolean = false
        })
        tip.show(anchor, "点击退出青少年模式", 3000, 3000)
        // At 2900 ms the 3000 ms delay has not yet passed.
        idle(2900)
        assertFalse(tip.isPopShow)
        // 200 ms more brings the total to 3100 ms, past the delay, so the tip shows and onShow
        // fires once.
        idle(200)
        assertEquals("点击退出青少年模式", shownTip())
        assertEquals(listOf("show"), shows)
        // At 6100 ms the tip's 3000 ms of showing, counted from about 3000 ms, is over.
        idle(3000)
        assertFalse(tip.isPopShow)
    }

    @Test
    fun keyedTipShowsOnceAndATouchOnItsViewClosesIt() {
        // Clears the key's flag so the first tip shows even if an earlier test has set it.
        PrefUtil.putBoolean("tip_once", false)
        val anchor = anchor()
        val tip = TipPopView()
        tip.setKey("tip_once")
        tip.show(anchor, "长按可以复制")
        assertTrue(tip.isPopShow)
        // A single ACTION_DOWN at (5, 5) on the anchor is enough to close the tip.
        anchor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertFalse(tip.isPopShow)

        val again = TipPopView()
        again.setKey("tip_once")
        again.show(anchor, "长按可以复制")
        // The first show has set the key, so a new TipPopView with the same key stays hidden.
        assertFalse(again.isPopShow)
    }
}
