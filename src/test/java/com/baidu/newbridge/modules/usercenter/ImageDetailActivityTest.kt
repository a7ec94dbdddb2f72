/*
 * Checks the full-screen image viewer in two ways: started by KeyboardUtils.previewImages from a
 * host screen, and routed with an empty image list. The first test builds the viewer from the
 * intent previewImages recorded, pages through it while reading the "n/total" indicator, and hands
 * the viewer's result back to the host so the selection callback fires.
 */
package com.baidu.newbridge.modules.usercenter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.baidu.newbridge.KeyboardUtils
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.activity.image.pre.IntentImages
import com.baidu.newbridge.activity.image.pre.ImageDetailActivity
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageDetailActivityTest {

    private lateinit var base: String

    @Before
    fun setUp() {
        UserCenterTestSupport.start()
        // start has set this property to the backend's address, and the `!!` fails setup if it is
        // missing.
        base = System.getProperty("yuexia.baseUrl")!!
    }

    /**
     * A null path leaves bg_image null, which is how an item without an image is made.
     */
    private fun image(path: String?) = AiImage().apply { bg_image = path?.let { base + it } }

    @Test
    fun pagesThroughTheImagesAndReturnsTheSelectedOne() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // the AI image list: an item without an image is left out of the viewer
        val items = listOf(image("/capi/v1/file/cover"), image(null), image("/capi/v1/file/avatar1"), image("/capi/v1/file/cover?2"))
        var checked: Int? = null
        // The start index 2 counts in the four-item list, so it names avatar1. After the null item
        // drops out, avatar1 is the second of three pages, which is why the indicator reads "2/3".
        KeyboardUtils.previewImages(host, items, 2, "ugc_ai", "s1") { checked = it }
        val started = shadowOf(host).nextStartedActivityForResult
        val viewer = Robolectric.buildActivity(ImageDetailActivity::class.java, started.intent).setup().get()
        AppTestSupport.settle(300)

        val pager = viewer.findViewById<ViewPager>(R.id.previewPager)
        val indicator = viewer.findViewById<TextView>(R.id.previewIndicator)
        // Only the three items that have an image become pages.
        assertEquals(3, pager.adapter!!.count)
        assertEquals("2/3", indicator.text.toString())
        assertEquals(View.GONE, viewer.findViewById<View>(R.id.previewDownload).visibility)
        pager.currentItem = 2
        assertEquals("3/3", indicator.text.toString())
        pager.currentItem = 0
        assertEquals("1/3", indicator.text.toString())

        // The pager was moved back to page 0, so the selection returns 0 to the host's callback.
        viewer.findViewById<View>(R.id.previewSelect).performClick()
        assertTrue(viewer.isFinishing)
        shadowOf(host).receiveResult(started.intent, shadowOf(viewer).resultCode, shadowOf(viewer).resultIntent)
        assertEquals(0, checked)
    }

    @Test
    fun closesWithoutImages() {
        val request = RouteRequest("bigImage")
        request.addParams("INTENT_FILE_DATA", IntentImages())
        val viewer = UserCenterTestSupport.open<ImageDetailActivity>(request)
        // An empty IntentImages makes the viewer finish during setup instead of showing an empty
        // pager.
        assertTrue(viewer.isFinishing)
    }
}
