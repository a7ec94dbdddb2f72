package com.baidu.newbridge.modules.usercenter

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.usercenter.activity.AuthorActivity
import com.baidu.yuexia.AppTestSupport
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthorActivityTest {

    @Before
    fun setUp() {
        AppTestSupport.backend()
        if (!com.facebook.drawee.backends.pipeline.Fresco.hasBeenInitialized()) {
            Robolectric.setupContentProvider(com.baidu.crm.bigimage.InitProvider::class.java, "com.baidu.yuexia.bigimage.init")
        }
    }

    @Test
    fun explore() {
        val app = RuntimeEnvironment.getApplication()
        val request = RouteRequest("userCenter")
        request.setPage("other")
        request.addParams("yid", "10002")
        request.addParams("yname", "青柠")
        ActivityLauncher.start(app, request)
        val intent = shadowOf(app).nextStartedActivity
        println("INTENT " + intent)
        val activity = Robolectric.buildActivity(AuthorActivity::class.java, intent).setup().get()
        AppTestSupport.settle(3000)
        println("TEXTS " + AppTestSupport.shownTexts(activity.window.decorView))
    }
}
