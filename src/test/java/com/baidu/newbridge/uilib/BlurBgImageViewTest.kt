/*
 * Tests BlurBgImageView inside a plain Robolectric activity. clips draws the view's
 * scrollBlurImage into a Canvas whose clipPath only records each path's bounds, which exposes the
 * clip regions without reading pixels. The first test attaches a card and checks the blurred
 * bitmap's size and the single clip over the card. It then checks that no clip is drawn once the
 * image listener refuses, and that clearing drops the bitmap. The second test checks the
 * pending-resume flag around seeks.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.widget.FrameLayout
import com.baidu.newbridge.CheckImageListener
import com.baidu.newbridge.utils.debug.blur.BlurBgImageView
import com.baidu.yuexia.AppTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlurBgImageViewTest {

    /** Where the blur view lets its image through: the bounds of each clip it draws with. */
    private fun clips(bg: BlurBgImageView): List<RectF> {
        val clips = ArrayList<RectF>()
        val canvas = object : Canvas(android.graphics.Bitmap.createBitmap(bg.width, bg.height, android.graphics.Bitmap.Config.ARGB_8888)) {
            override fun clipPath(path: Path): Boolean {
                // computeBounds with exact true gives the path's tight bounds, and returning true
                // reports a non-empty clip to the drawer.
                clips.add(RectF().also { path.computeBounds(it, true) })
                return true
            }
        }
        bg.scrollBlurImage.draw(canvas)
        return clips
    }

    /**
     * The script background as the home's script view joins it: a card over it (the info capsule)
     * gets the blurred background behind it, and only there.
     */
    @Test
    fun blurShowsBehindTheCardOnly() {
        AppTestSupport.backend()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(activity)
        val bg = BlurBgImageView(activity, null)
        val card = View(activity)
        root.addView(bg, FrameLayout.LayoutParams(320, 400))
        // Within the 320 by 400 background, the card spans x 20 to 300 and y 150 to 250.
        root.addView(card, FrameLayout.LayoutParams(280, 100).apply { leftMargin = 20; topMargin = 150 })
        activity.setContentView(root)
        var canShow = true
        // The listener reads canShow on each call, so changing the local later changes its answer
        // without registering again.
        bg.setOnCheckImageShowListener(CheckImageListener { canShow })
        bg.addPreDrawView(card, 30)
        AppTestSupport.settle(100)

        bg.refreshBlur(false)
        assertTrue(AppTestSupport.waitUntil { bg.scrollBlurImage.bitmap != null })
        // a quarter of the size each way
        assertEquals(80, bg.scrollBlurImage.bitmap!!.width)
        assertEquals(100, bg.scrollBlurImage.bitmap!!.height)
        // One clip exactly over the card: left 20, top 150, right 20 + 280 = 300, bottom 150 + 100
        // = 250.
        assertEquals(listOf(RectF(20f, 150f, 300f, 250f)), clips(bg))

        // images the page may not show: no blur anywhere
        canShow = false
        AppTestSupport.settle(100)
        card.invalidate()
        // Invalidating and dispatching pre-draw by hand makes the view check the listener again,
        // as it would on a real frame.
        card.viewTreeObserver.dispatchOnPreDraw()
        assertEquals(emptyList<RectF>(), clips(bg))

        bg.clearBlur()
        assertNull(bg.scrollBlurImage.bitmap)
    }

    /** The voice button's seek before any music player exists waits as a pending resume. */
    @Test
    fun seekWithoutAPlayerIsPending() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bg = BlurBgImageView(activity, null)
        assertFalse(bg.isPendingResume)
        bg.seekAudio(0)
        // A seek before any player exists sets the pending resume, and seekAllPlayers clears it.
        assertTrue(bg.isPendingResume)
        bg.seekAllPlayers(0, true)
        assertFalse(bg.isPendingResume)
    }
}
