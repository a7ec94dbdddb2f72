/*
 * Tests library views one at a time. Each view is built directly on a bare Activity and driven by
 * calling its own methods: measure, touch handlers, surface callbacks or data setters. Wherever a
 * view works by posted delays, looper time is moved forward with Robolectric's main-looper shadow.
 * The camera test hands the preview a proxy SurfaceHolder whose only real answer is a surface.
 */
package com.baidu.newbridge.uilib

import android.app.Activity
import android.hardware.Camera
import android.os.Looper
import com.baidu.crm.customui.textview.AutoAnimTextView
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import java.lang.reflect.Proxy
import com.baidu.sapi2.views.CameraPreview
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.baidu.crm.customui.formmanager.view.subview.DynamicGridView
import com.baidu.crm.customui.tab.TabBarViewPage
import com.baidu.newbridge.pagescroll.recycleview.CustomRecyclerView2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The library's views that no screen uses yet: what each one adds to its base view. */
@RunWith(RobolectricTestRunner::class)
class LibraryViewsTest {

    /**
     * Created per test-class instance, so each test gets its own set-up activity.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun gridShowsAllItsRowsInsideALimitedParent() {
        val grid = DynamicGridView(activity, null)
        // Ten items at two per row make five rows.
        grid.numColumns = 2
        grid.adapter = object : ArrayAdapter<String>(activity, 0, (1..10).map { "$it" }) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
                View(activity).apply { layoutParams = ViewGroup.LayoutParams(-1, 50) }
        }
        // Only 100 px are allowed AT_MOST, yet the grid measures to all five 50 px rows: 5 × 50 =
        // 250.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST))
        assertEquals(250, grid.measuredHeight)
    }

    @Test
    fun listHandsTheDragBackToItsParentAtTheTop() {
        val list = CustomRecyclerView2(activity, null)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            // Thirty 100 px rows make 3000 px in a 400 px list, so from the top the list can still
            // scroll down.
            override fun getItemCount() = 30
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(activity).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        activity.setContentView(FrameLayout(activity).apply { addView(list, FrameLayout.LayoutParams(-1, 400)) })
        // Measured and laid out by hand, so rows exist at the top position before the touches
        // arrive.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 400)
        val parentInput = ArrayList<Boolean>()
        // Records each true or false the list passes when it decides whether its parent takes
        // input.
        list.setViewPagerInputEnabledCallback { parentInput.add(it) }
        // down at the top: the parent gets it
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 200f, 0))
        // The finger moves 60 px down (200 to 260) while the list is already at its top, a pull
        // the list can't scroll, so true is passed.
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10f, 260f, 0))
        // up the list (there is more below): it keeps the drag
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 10f, 200f, 0))
        // This time the finger moves 50 px up, toward content still below, so false is passed.
        list.onTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 10f, 150f, 0))
        assertEquals(listOf(true, false), parentInput)
    }

    /** The login SDK's camera preview: after each focus it focuses again half a second later, until released. */
    @Test
    fun cameraPreviewKeepsFocusingUntilReleased() {
        val camera = Camera.open()
        val preview = CameraPreview(activity, camera)
        activity.setContentView(FrameLayout(activity).apply { addView(preview) })
        // no surface yet: nothing starts
        preview.surfaceChanged(preview.holder, 0, 320, 240)
        assertFalse(shadowOf(camera).isPreviewing)
        val surface = Surface(SurfaceTexture(0))
        // Answers getSurface with the surface made above, and null for every other call.
        val holder = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SurfaceHolder::class.java)) { _, method, _ ->
            if (method.name == "getSurface") surface else null
        } as SurfaceHolder
        preview.surfaceChanged(holder, 0, 320, 240)
        assertTrue(shadowOf(camera).isPreviewing)
        var focuses = 0
        // Each round: a focus is requested, the callback clears the request, and 500 ms later a
        // new request appears.
        repeat(2) {
            assertTrue(shadowOf(camera).hasRequestedAutoFocus())
            focuses++
            shadowOf(camera).invokeAutoFocusCallback(true, camera)
            assertFalse(shadowOf(camera).hasRequestedAutoFocus())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        }
        assertEquals(2, focuses)
        // A callback is left in flight at release, so the 500 ms wait after it must bring no new
        // focus request.
        shadowOf(camera).invokeAutoFocusCallback(true, camera)
        preview.release()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(shadowOf(camera).hasRequestedAutoFocus())
        // Frees the surface made for this test.
        surface.release()
    }

    /** The rolling text: a new line scrolls in over half a second and then replaces the old one. */
    @Test
    fun rollingTextSwapsAfterItsAnimation() {
        val text = AutoAnimTextView(activity, null)
        val parent = FrameLayout(activity).apply { addView(text, FrameLayout.LayoutParams(300, 60)) }
        activity.setContentView(parent)
        text.setData("第一条")
        assertEquals("第一条", text.text.toString())
        // Setting the same text again starts no animation.
        text.setData("第一条")
        assertEquals(null, text.animation)
        text.setData("第二条")
        // While the roll runs, both lines are in the text, old one first.
        assertEquals("第一条\n第二条", text.text.toString())
        // 700 ms is past the half-second roll, so only the new line remains and the animation is
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertEquals("第二条", text.text.toString())
        assertEquals(null, text.animation)
    }

    @Test
    fun tabBarNeedsAPagerWithAnAdapter() {
        // A pager with no adapter is refused with IllegalStateException as soon as it is set.
        assertThrows(IllegalStateException::class.java) { TabBarViewPage(activity, null).setViewPager(ViewPager(activity)) }
    }
}
