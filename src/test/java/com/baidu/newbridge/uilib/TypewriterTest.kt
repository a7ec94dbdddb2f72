/*
 * Tests the typewriter text views' pacing on a paused main looper. host() attaches a view to a
 * fresh activity's content, and each test feeds in text and advances the clock in steps. A
 * listener logs start and finish into events. TypewriterView waits for its start delay and then
 * adds one step at a time, and detaching it completes the text. TypewriterTextView, when not
 * typing, keeps only the last lines that fit maxLines.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.os.Looper
import android.text.SpannableStringBuilder
import android.widget.FrameLayout
import com.baidu.newbridge.OnTextPrintListener
import com.baidu.newbridge.view.textview.typer.OnTyperTextChangeListener
import com.baidu.newbridge.view.textview.typer.TypewriterTextView
import com.baidu.newbridge.view.textview.typer.TypewriterView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TypewriterTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private val events = ArrayList<String>()
    private val listener = object : OnTextPrintListener {
        override fun onStart() {
            events.add("start")
        }

        override fun onFinish() {
            events.add("finish")
        }
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Sets up a separate activity for hosting; the view itself was built with another activity's
     * context that was never started.
     */
    private fun <T : TypewriterTextView> host(view: T): T {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        return view
    }

    /** A chat message typed out as the chat's text view does: after its delay, one character at a time. */
    @Test
    fun typesTheWholeTextAfterTheDelay() {
        val view = host(TypewriterView(Robolectric.buildActivity(Activity::class.java).get()))
        view.setOnTextPrintListener(listener)
        view.setStartDelayTime(1000)
        view.setData("你好😀!")
        // At 900 ms the 1000 ms start delay has not passed: no text yet and no start.
        idle(900)
        assertEquals("", view.text.toString())
        assertEquals(emptyList<String>(), events)
        // At 1000 ms the first character appears and start fires.
        idle(100)
        assertEquals("你", view.text.toString())
        assertEquals(listOf("start"), events)
        // Each further 50 ms adds one step, so "你好" is shown at 1050 ms.
        idle(50)
        assertEquals("你好", view.text.toString())
        // the emoji is one step, never half of it
        idle(50)
        assertEquals("你好😀", view.text.toString())
        // Within the next 500 ms the last character lands and finish follows.
        idle(500)
        assertEquals("你好😀!", view.text.toString())
        assertEquals(listOf("start", "finish"), events)

        // a new message typed over an unfinished one; leaving the window shows it all and finishes
        view.setData("再见")
        // 1000 ms covers only the start delay, so typing of the new text has at most begun.
        idle(1000)
        (view.parent as FrameLayout).removeView(view)
        // Detaching the view puts the full text in and fires finish for the second message.
        assertEquals("再见", view.text.toString())
        assertEquals(listOf("start", "finish", "start", "finish"), events)
    }

    @Test
    fun printTextKeepsTheLastLinesWhenNotTyping() {
        val view = host(TypewriterTextView(Robolectric.buildActivity(Activity::class.java).get()))
        view.maxLines = 2
        view.setOnTextPrintListener(object : OnTyperTextChangeListener() {
            override fun onFinish() {
                events.add("finish")
            }
        })
        // Four lines with maxLines 2 keep only the last two, "三\n四", and finish fires within 100
        // ms.
        view.setPrintText(SpannableStringBuilder("一\n二\n三\n四"), false)
        idle(100)
        assertEquals("三\n四", view.text.toString())
        assertEquals(listOf("finish"), events)
    }
}
