/*
 * Starts the app from its launcher intent and checks the start-up state that the rest of the app
 * depends on, then checks that images load through both image paths. The activity is built with
 * setup(), so the Application's start-up and the activity's create, start and resume all run
 * before any assertion. Image requests go to the local test backend. Callbacks from Fresco and
 * Glide arrive asynchronously, so they all go into one list that the test polls until it is full.
 */
package com.baidu.newbridge.core

import android.graphics.Bitmap
import android.net.Uri
import android.widget.FrameLayout
import com.baidu.crm.customui.imageview.AImageView
import com.baidu.newbridge.AppContext
import com.baidu.newbridge.BitmapLoadCallback
import com.baidu.newbridge.ImageLoadListener
import com.baidu.newbridge.ImageLoader
import com.baidu.newbridge.MediaDataSources
import com.baidu.newbridge.PageRouter
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.yuexia.AppTestSupport
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/**
 * Real graphics: Robolectric's stand-in bitmaps ignore the reused bitmap Fresco decodes into, and
 * its windows count as hidden, so Fresco shows images only in this mode.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    /**
     * The launcher opens the main screen on the app's Application, with the start-up provider's
     * media cache and Fresco ready and the page table registered; images load through Fresco and
     * Glide from the backend, and a missing one reports failure.
     */
    @Test
    fun launcherStartsTheAppAndImagesLoad() {
        val base = AppTestSupport.backend()
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the package manager's reading of the manifest, so the next
        // assertion checks the manifest's launcher entry.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainFastActivity::class.java.name, launch.component!!.className)
        val main = Robolectric.buildActivity(MainFastActivity::class.java, launch).setup().get()

        assertTrue(app is NewBridgeApplication)
        assertTrue(AppContext.get() === app)
        assertNotNull((app as NewBridgeApplication).getSharedViewModel())
        assertNotNull(MediaDataSources.get())
        assertTrue(Fresco.hasBeenInitialized())
        assertEquals(MainFastActivity::class.java, PageRouter.getModel("main")!!.startClass)

        val results = ArrayList<String>()
        // "avatar1" exists on the backend and "nothing" does not, so each loader must report one
        // success and one failure.
        for (name in listOf("avatar1", "nothing")) {
            val view = AImageView(main)
            view.setOnImageLoadListener(object : ImageLoadListener {
                override fun onSuccess() {
                    results.add("fresco:$name:ok")
                }

                override fun onFailure() {
                    results.add("fresco:$name:fail")
                }
            })
            // The view is attached to the activity's content frame at 40 by 40, so Fresco has an
            // attached view with a size to load into.
            main.findViewById<FrameLayout>(android.R.id.content).addView(view, 40, 40)
            view.setImageURI(Uri.parse("$base/capi/v1/file/$name"))
            ImageLoader.loadBitmap("$base/capi/v1/file/$name", main, object : BitmapLoadCallback {
                override fun onLoaded(bitmap: Bitmap?) {
                    results.add("glide:$name:" + if (bitmap != null) "ok" else "fail")
                }
            })
        }
        // Two names times two loaders makes four callbacks; the wait ends once all four have
        // arrived or the 10000 limit runs out.
        AppTestSupport.waitUntil(10000) { results.size == 4 }
        // Sorting removes the arrival order, which differs between the two loaders, so the
        // comparison depends only on which outcomes arrived.
        assertEquals(listOf("fresco:avatar1:ok", "fresco:nothing:fail", "glide:avatar1:ok", "glide:nothing:fail"), results.sorted())
    }
}
