/*
 * Drives the crop screen's free-crop overlay with real touch events and checks how its frame
 * rectangle is held in bounds. freeCropOverlay() writes a 120×80 PNG to the cache, routes to the
 * crop screen through ActivityLauncher, builds CropActivity from the intent that launch recorded,
 * and waits for the page to load. drag() then sends one down-move-up gesture, and the asserts
 * compare the frame with the overlay's own width and height.
 */
package com.baidu.newbridge.uilib

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.crop.CropOverlay
import com.baidu.crop.FreeCropOverlay
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.crop.CropActivity
import com.baidu.newbridge.modules.crop.view.CropImageView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CropOverlayTest {

    /** The crop screen as the router opens it for a free (not avatar) crop; its overlay. */
    private fun freeCropOverlay(): CropOverlay {
        AppTestSupport.backend()
        val app = RuntimeEnvironment.getApplication()
        val file = File(app.cacheDir, "free.png")
        file.outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val request = RouteRequest("crop")
        request.addParams("INTENT_URL", file.absolutePath)
        request.addParams("INTENT_AVATAR", false)
        // start only records the intent in Robolectric; the activity is built from that intent
        // below.
        assertTrue(ActivityLauncher.start(app, request))
        // Building from the started intent gives the activity the image path and the avatar flag
        // added above.
        val crop = Robolectric.buildActivity(CropActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The overlay is looked up only after the page loading view reaches state 3; if waitUntil
        // gives up and returns false, the test fails here.
        assertTrue(AppTestSupport.waitUntil { crop.findViewById<PageLoadingView>(R.id.pageLoading).loadingState == 3 })
        // The overlay is the crop view's second child.
        val overlay = crop.findViewById<CropImageView>(R.id.cropImage).getChildAt(1) as CropOverlay
        assertTrue(overlay is FreeCropOverlay)
        return overlay
    }

    /** One drag from (x, y) by (dx, dy), after a draw (which places the handles). */
    private fun drag(overlay: CropOverlay, x: Float, y: Float, dx: Float, dy: Float) {
        overlay.draw(Canvas(Bitmap.createBitmap(overlay.width, overlay.height, Bitmap.Config.ARGB_8888)))
        // One timestamp serves down, move and up, so the gesture takes no time.
        val t = SystemClock.uptimeMillis()
        // Down at the start point, then move and up both at the end point, so the whole offset
        // happens in a single move.
        for ((action, px, py) in listOf(Triple(MotionEvent.ACTION_DOWN, x, y), Triple(MotionEvent.ACTION_MOVE, x + dx, y + dy),
                Triple(MotionEvent.ACTION_UP, x + dx, y + dy))) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, action, px, py, 0))
        }
    }

    private fun assertInside(overlay: CropOverlay, frame: RectF) {
        // The frame is passed as the failure message, so a miss shows its coordinates.
        assertTrue(frame.toString(), frame.left >= 0 && frame.top >= 0 && frame.right <= overlay.width && frame.bottom <= overlay.height)
    }

    @Test
    fun draggedFrameStaysInsideTheImage() {
        val overlay = freeCropOverlay()
        // Copied so the values from before the drags stay available for the comparisons below.
        val start = RectF(overlay.frame)
        assertInside(overlay, start)

        // the whole frame, far past the bottom right: it stops at the edges with its size kept
        drag(overlay, start.centerX(), start.centerY(), 5000f, 5000f)
        val moved = overlay.frame
        assertInside(overlay, moved)
        // The right edge lands on the overlay's width, not 5000 px past the centre. Width and
        // height match the start within 0.5 px, so the frame moved rather than shrank.
        assertEquals(overlay.width.toFloat(), moved.right, 0.5f)
        assertEquals(start.width(), moved.width(), 0.5f)
        assertEquals(start.height(), moved.height(), 0.5f)

        // the top left corner, far out: the frame grows to the image's edges and no further
        drag(overlay, moved.left + 2, moved.top + 2, -5000f, -5000f)
        assertEquals(0f, overlay.frame.left, 0.5f)
        assertEquals(0f, overlay.frame.top, 0.5f)
        assertInside(overlay, overlay.frame)
    }

    @Test
    fun frameKeepsItsSmallestSize() {
        val overlay = freeCropOverlay()
        val start = RectF(overlay.frame)
        // Grabbing 2 px inside the bottom-right corner and pulling it 5000 px up and left would
        // turn the frame inside out. Instead, width and height stop at 65 dp as converted by
        // dpToPx, and the left edge, which was not dragged, stays where it was.
        drag(overlay, start.right - 2, start.bottom - 2, -5000f, -5000f)
        val min = overlay.dpToPx(65).toFloat()
        assertEquals(min, overlay.frame.width(), 0.5f)
        assertEquals(min, overlay.frame.height(), 0.5f)
        assertEquals(start.left, overlay.frame.left, 0.5f)
    }
}
