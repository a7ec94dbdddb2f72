/*
 * Checks that the "camera" and "picture" routes of ActivityLauncher.startForResult start the
 * matching system intents. Each result handed back for those intents must reach the given
 * listener, canceled ones included.
 */
package com.baidu.newbridge.modules.usercenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.baidu.newbridge.ActivityLauncher
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The routes "picture" and "camera" go to Android's own gallery and camera; the answer comes back
 * to the listener of the page that asked.
 */
@RunWith(RobolectricTestRunner::class)
class PickerRoutesTest {

    @Before
    fun setUp() {
        UserCenterTestSupport.start()
    }

    @Test
    fun cameraAndGalleryAnswerTheListener() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var photo: Bitmap? = null
        ActivityLauncher.startForResult(host, "camera") { code, data ->
            if (code == Activity.RESULT_OK) photo = data?.getParcelableExtra("data")
        }
        // nextStartedActivityForResult removes the start it returns, so each read gets the start
        // made just before it.
        val camera = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // A 32 by 24 bitmap, so a width of 32 in the listener shows this exact image came through
        // the "data" extra.
        val shot = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888)
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", shot))
        assertEquals(32, photo!!.width)

        var code: Int? = null
        // code starts as null, so the later equality check also proves the listener ran on a
        // canceled result.
        ActivityLauncher.startForResult(host, "picture") { c, _ -> code = c }
        val gallery = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        assertEquals("image/*", gallery.type)
        // the user backs out of the gallery
        shadowOf(host).receiveResult(gallery, Activity.RESULT_CANCELED, null)
        assertEquals(Activity.RESULT_CANCELED, code)
    }
}
