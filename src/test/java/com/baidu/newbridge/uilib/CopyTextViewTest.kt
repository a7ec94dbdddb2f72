/*
 * Checks that a long press on CopyTextView puts text on the clipboard and shows a toast, reading
 * both back through the platform clipboard and Robolectric's toast shadow. Each test builds a
 * fresh view with view(), sets its text or options, long-presses it, and then reads the clip with
 * copied().
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.widget.FrameLayout
import com.baidu.crm.customui.textview.copy.CopyTextView
import com.baidu.newbridge.CopyTextProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CopyTextViewTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    /**
     * Null when nothing has been put on the clipboard, which is what the empty and copy-off cases
     * expect.
     */
    private fun copied() = clipboard.primaryClip?.getItemAt(0)?.text?.toString()

    private fun view(): CopyTextView {
        // Built with null attrs and placed in a FrameLayout as the activity's content, so the view
        // is attached before it is long-pressed.
        val view = CopyTextView(activity, null)
        activity.setContentView(FrameLayout(activity).apply { addView(view) })
        return view
    }

    @Test
    fun longPressCopiesTheShownTextOrTheCopyViewsText() {
        val view = view()
        // The padding spaces show that the copy is trimmed: the clip holds the text without them.
        view.text = "  角色设定  "
        assertTrue(view.performLongClick())
        assertEquals("角色设定", copied())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // Once a provider is set, its text replaces the shown text on the next long press.
        view.setCopyView(CopyTextProvider { "完整的故事简介" })
        assertTrue(view.performLongClick())
        assertEquals("完整的故事简介", copied())
    }

    @Test
    fun nothingToCopyOrCopyOff() {
        val view = view()
        view.text = ""
        // handled, but nothing copied or told
        assertTrue(view.performLongClick())
        assertNull(copied())
        assertNull(ShadowToast.getLatestToast())

        view.text = "文字"
        // With copy off, the long press is not handled at all, so it returns false and the
        // clipboard stays empty.
        view.setOpenCopy(false)
        assertFalse(view.performLongClick())
        assertNull(copied())
    }
}
