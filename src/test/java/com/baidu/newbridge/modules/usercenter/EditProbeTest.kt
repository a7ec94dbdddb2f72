package com.baidu.newbridge.modules.usercenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.usercenter.activity.EditUserInfoActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditProbeTest {
    @Before
    fun setUp() {
        AppTestSupport.backend()
        if (!com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
            Robolectric.setupContentProvider(com.baidu.crm.bigimage.InitProvider::class.java, "com.baidu.yuexia.bigimage.init")
        }
        AccountManager.getInstance().login("10001", "wf", "wf")
    }

    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        val request = RouteRequest("userCenter")
        request.addParams("INTENT_CHECK_EDIT", false)
        ActivityLauncher.start(app, request)
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(EditUserInfoActivity::class.java, intent).setup().get()
        AppTestSupport.settle(2000)
        println("TEXTS " + AppTestSupport.shownTexts(activity.window.decorView))
        activity.findViewById<android.view.View>(R.id.ivHead).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        println("PICK " + pick?.intent + " " + pick?.requestCode)
        val png = File(app.cacheDir, "pick.png")
        val bmp = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
        png.outputStream().use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG bytes " + png.length() + " head " + png.readBytes().take(8))
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        AppTestSupport.settle(500)
        val crop = shadowOf(activity).nextStartedActivityForResult
        println("CROP " + crop?.intent + " extras " + crop?.intent?.extras?.keySet())
        val cropAct = Robolectric.buildActivity(com.baidu.newbridge.modules.crop.CropActivity::class.java, crop.intent).setup().get()
        AppTestSupport.waitUntil(3000) { false }
        println("CROPTEXTS " + AppTestSupport.shownTexts(cropAct.window.decorView))
        cropAct.findViewById<android.view.View>(R.id.crop).performClick()
        AppTestSupport.waitUntil(5000) { cropAct.isFinishing }
        println("CROP finishing=" + cropAct.isFinishing + " result=" + shadowOf(cropAct).resultCode + " " + shadowOf(cropAct).resultIntent?.extras)
        println("UPLOADS " + com.baidu.yuexia.backend.State.list("uploads"))
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropAct).resultCode, shadowOf(cropAct).resultIntent)
        AppTestSupport.settle(500)
        println("TAG " + activity.findViewById<android.view.View>(R.id.ivHead).tag + " save=" + activity.findViewById<android.view.View>(R.id.publicLayout).isSelected)
        activity.findViewById<android.view.View>(R.id.publicLayout).performClick()
        AppTestSupport.waitUntil(3000) { activity.isFinishing }
        println("FIN " + activity.isFinishing + " user=" + com.baidu.yuexia.backend.State.find("users", "yid", 10001))
        println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }
}
