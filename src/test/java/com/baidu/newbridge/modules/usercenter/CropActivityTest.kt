/*
 * Robolectric tests of CropActivity opened through the crop route. Each test writes or names an
 * image file, then opens the crop page with the avatar and rotate flags set together. It waits for
 * the loading view to leave its loading state, then presses the crop button. The uploaded bytes
 * and flags are read back from the State backend's uploads list, so the tests check what was sent
 * and not only the page's result. setUp runs UserCenterTestSupport.start before every test.
 */
package com.baidu.newbridge.modules.usercenter

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.baidu.crm.customui.loading.PageLoadingView
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.crop.CropActivity
import com.baidu.newbridge.modules.ugc.image.ImgUploadModel
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class CropActivityTest {

    @Before
    fun setUp() {
        UserCenterTestSupport.start()
    }

    /**
     * One flag drives both INTENT_AVATAR and INTENT_ROTATE, so avatar pages can rotate and free
     * crops cannot.
     */
    private fun openCrop(path: String, avatar: Boolean): CropActivity {
        val request = RouteRequest("crop")
        request.addParams("INTENT_URL", path)
        request.addParams("INTENT_AVATAR", avatar)
        request.addParams("INTENT_ROTATE", avatar)
        val crop = UserCenterTestSupport.open<CropActivity>(request)
        // loading (1) until the image is read: then hidden (3) or the error (2)
        assertTrue(AppTestSupport.waitUntil { crop.findViewById<PageLoadingView>(R.id.pageLoading).loadingState != 1 })
        return crop
    }

    private fun imageFile(width: Int, height: Int): String {
        // Every call writes the same cache file, so the file always holds the size from the latest
        // call.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "wide.png")
        // A blank bitmap is enough, because the tests check only the uploaded dimensions and never
        // the pixels.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    private fun uploadedSize(): Pair<Int, Int> {
        // Takes the first upload record, loads its stored bytes by id and decodes them with javax
        // ImageIO to get width and height.
        val upload = State.list("uploads")[0].asJsonObject
        val image = ImageIO.read(ByteArrayInputStream(State.file(upload.get("id").asString)!!.bytes))
        return image.width to image.height
    }

    @Test
    fun avatarCropIsSquareAndRotateCanBeUndone() {
        // A 90x40 source is wider than it is tall, so a square upload shows that the avatar crop
        // cut it instead of keeping the source shape.
        val crop = openCrop(imageFile(90, 40), true)
        val reset = crop.findViewById<View>(R.id.resetIv)
        // reset is enabled only while the image is turned away from its starting angle.
        assertFalse(reset.isEnabled)
        crop.findViewById<View>(R.id.rotateImage).performClick()
        // 400 ms of main-looper time lets the rotate animation end before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(reset.isEnabled)
        reset.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // Undoing the turn brings the image back to the start, so reset turns off again.
        assertFalse(reset.isEnabled)
        // four quick taps, each before the last turn ends, still make a whole turn
        repeat(4) { crop.findViewById<View>(R.id.rotateImage).performClick() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        // A whole turn counts as being back at the start, so reset stays disabled.
        assertFalse(reset.isEnabled)

        // The page finishes only after the cropped image is uploaded, so the test waits for it to
        // finish.
        crop.findViewById<View>(R.id.crop).performClick()
        assertTrue(AppTestSupport.waitUntil { crop.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        // The result carries an ImgUploadModel, and its localPath must name a file that exists.
        val model = shadowOf(crop).resultIntent.getSerializableExtra("INTENT_URL") as ImgUploadModel
        assertTrue(File(model.localPath).isFile)
        val (w, h) = uploadedSize()
        // Width equals height only if the avatar crop squared the 90x40 source.
        assertEquals(w, h)
        // without INTENT_NO_RISK the upload is checked, and a JPEG passes
        assertEquals(0, State.list("uploads")[0].asJsonObject.get("riskLevel").asInt)
    }

    @Test
    fun freeCropIsNoAvatarUpload() {
        val crop = openCrop(imageFile(90, 40), false)
        // The rotate control is hidden when INTENT_ROTATE is false.
        assertEquals(View.GONE, crop.findViewById<View>(R.id.rotateImage).visibility)
        crop.findViewById<View>(R.id.crop).performClick()
        assertTrue(AppTestSupport.waitUntil { crop.isFinishing })
        // The avatar flag on the upload record follows INTENT_AVATAR, so here it is false.
        assertFalse(State.list("uploads")[0].asJsonObject.get("avatar").asBoolean)
    }

    @Test
    fun missingImageCannotBeCropped() {
        // The file is only named and never written, so reading it fails.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "gone.png")
        val crop = openCrop(file.absolutePath, true)
        // The loading view ends in state 2, the error state noted in openCrop.
        assertEquals(2, crop.findViewById<PageLoadingView>(R.id.pageLoading).loadingState)
        crop.findViewById<View>(R.id.crop).performClick()
        // Pressing crop with no image shows a failure toast, keeps the page open and uploads
        // nothing.
        assertTrue(AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "图片裁剪失败" })
        assertFalse(crop.isFinishing)
        assertEquals(0, State.list("uploads").size())
    }
}
