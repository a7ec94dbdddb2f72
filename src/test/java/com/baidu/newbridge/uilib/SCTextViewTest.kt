/*
 * Tests when SCTextView reports the start and finish of its typing reveal; the listener appends
 * "start" and "finish" to events. The view is limited to two lines in a 300×200 box. frames()
 * moves looper time forward 50 ms before each draw, so every step both runs posted work and draws
 * the view.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.FrameLayout
import com.baidu.newbridge.view.textview.OnSCTextTyperListener
import com.baidu.newbridge.view.textview.SCTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SCTextViewTest {

    /**
     * JUnit makes a new instance of the test class for each test, so every test starts with an
     * empty list.
     */
    private val events = ArrayList<String>()

    private fun view(): SCTextView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = SCTextView(activity)
        view.maxLines = 2
        view.onSCTextTyperListener = object : OnSCTextTyperListener {
            override fun onStart() {
                events.add("start")
            }

            // Progress is not checked.
            override fun onProgress(transX: Float, transTop: Float) {}

            override fun onFinish() {
                events.add("finish")
            }
        }
        activity.setContentView(FrameLayout(activity).apply { addView(view, FrameLayout.LayoutParams(300, 200)) })
        return view
    }

    private fun frames(view: SCTextView, ms: Long) {
        val canvas = Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888))
        // Counted down in 50 ms steps, so 200 gives four frames, 300 gives six and 3000 gives
        // sixty.
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            view.draw(canvas)
            left -= 50
        }
    }

    @Test
    fun textThatFitsFinishesAtOnce() {
        val view = view()
        // Fits on one line under the two-line limit, so only finish is reported, never start.
        view.setData("一行字")
        frames(view, 200)
        assertEquals(listOf("finish"), events)
    }

    @Test
    fun longerTextIsRevealedAfterTheDelayThenFinishes() {
        val view = view()
        view.startTyperTime = 500
        // Three lines against maxLines 2, so the text does not fit and the reveal runs.
        view.setData("第一行\n第二行\n第三行")
        frames(view, 300)
        // Within 300 ms only start is heard; the further 3000 ms let the reveal reach finish.
        assertEquals(listOf("start"), events)
        frames(view, 3000)
        assertEquals(listOf("start", "finish"), events)
    }
}
