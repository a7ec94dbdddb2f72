/*
 * Checks EditScrollView's tap handling: a tap outside the focused edit box hides the soft
 * keyboard, and a tap inside leaves it up. The test builds a 200 px edit box over a 2000 px filler
 * view and caps the scroll view at 300 px. It then opens the keyboard through InputMethodManager
 * and reads its visibility from Robolectric's shadow after each tap() sent to the scroll view.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.baidu.newbridge.view.edit.EditScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditScrollViewTest {

    /** The AI-image and rewrite screens' input area: an edit box and other content, scrolled. */
    @Test
    fun tapOutsideTheEditHidesTheKeyboardATapInsideKeepsIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val scroll = EditScrollView(activity, null)
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val edit = EditText(activity)
        content.addView(edit, LinearLayout.LayoutParams(-1, 200))
        content.addView(View(activity), LinearLayout.LayoutParams(-1, 2000))
        scroll.addView(content)
        // The content is 2200 px tall, so the height check below shows that maxHeightPx caps the
        // view at 300.
        scroll.maxHeightPx = 300
        activity.setContentView(FrameLayout(activity).apply { addView(scroll) })
        // Runs the pending layout so that height and on-screen positions are set before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(300, scroll.height)

        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val imm = shadowOf(manager)
        edit.requestFocus()
        manager.showSoftInput(edit, 0)
        assertTrue(imm.isSoftInputVisible)
        val inEdit = IntArray(2).also { edit.getLocationOnScreen(it) }
        // 10 px into the edit box, well within its 200 px height, so the keyboard must stay up.
        tap(scroll, inEdit[0] + 10f, inEdit[1] + 10f)
        assertTrue(imm.isSoftInputVisible)

        // 250 px down is past the edit box's 200 px and inside the filler view, so this tap counts
        // as outside.
        tap(scroll, inEdit[0] + 10f, inEdit[1] + 250f)
        assertFalse(imm.isSoftInputVisible)
    }

    private fun tap(view: View, x: Float, y: Float) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Created with screen coordinates for both down and up, at time 0; only the offset
            // below changes the view-relative ones.
            val event = MotionEvent.obtain(0, 0, action, x, y, 0)
            // Read for each event, so the offset matches where the view currently sits on screen.
            val location = IntArray(2).also { view.getLocationOnScreen(it) }
            event.offsetLocation(-location[0].toFloat(), -location[1].toFloat())
            // raw coordinates stay on screen; the view's own are relative to it
            view.dispatchTouchEvent(event)
        }
    }
}
