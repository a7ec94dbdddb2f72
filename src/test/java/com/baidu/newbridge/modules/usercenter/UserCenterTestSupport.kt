/*
 * Shared setup for the user-centre tests: start must run first in each test. Screens are then
 * opened through the real router. System pickers and the crop page are played through by hand,
 * because Robolectric only records starts. answerPicker and crop each consume the host's next
 * recorded start, so they must be called in the order the screen starts them.
 */
package com.baidu.newbridge.modules.usercenter

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.baidu.crm.bigimage.InitProvider
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.MineNumRequest
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.ServiceManager
import com.baidu.newbridge.modules.main.main.mine.model.MineNumModel
import com.baidu.newbridge.modules.crop.CropActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.facebook.drawee.backends.pipeline.Fresco
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The user centre's tests: the stand-in with the first seed user (10001) signed in, screens started
 * through their routes, and the system picture picker answered with an image of the test's own.
 */
object UserCenterTestSupport {

    fun start() {
        // The backend is reset before login, so the seed user exists in fresh data.
        AppTestSupport.backend()
        // the manifest's start-up provider, which Robolectric runs only when first asked for
        if (!Fresco.hasBeenInitialized()) {
            Robolectric.setupContentProvider(InitProvider::class.java, "com.baidu.yuexia.bigimage.init")
        }
        // The id 10001 matches the first seed user, which the tests look up in State.
        AccountManager.getInstance().login("10001", "晚风", "晚风")
    }

    /** The Intent the router starts for the request (from the application, as a new task). */
    fun routeIntent(request: RouteRequest): Intent {
        val app = RuntimeEnvironment.getApplication()
        // start returns false when the route cannot be resolved, which fails the test here rather
        // than later with a null intent.
        assertTrue(ActivityLauncher.start(app, request))
        // The router started from the application context, so the start is recorded on the
        // application's shadow, not on an activity's.
        return shadowOf(app).nextStartedActivity
    }

    /**
     * reified gives T::class.java at the call site, and setup runs the activity through create,
     * start and resume.
     */
    inline fun <reified T : Activity> open(request: RouteRequest): T =
        Robolectric.buildActivity(T::class.java, routeIntent(request)).setup().get()

    /** Answers the gallery intent [host] started with a PNG file, as the picker app would. */
    fun answerPicker(host: Activity) {
        val pick = shadowOf(host).nextStartedActivityForResult
        assertNotNull("no picker started", pick)
        assertTrue(pick.intent.action == Intent.ACTION_GET_CONTENT)
        // The picked image is a real PNG in the host's cache. It comes back as a file Uri in the
        // result's data, which is where ACTION_GET_CONTENT results carry the chosen item.
        val file = File(host.cacheDir, "picked.png")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.rgb(200, 120, 40))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        AppTestSupport.settle(100)
    }

    /**
     * Runs the crop page [host] started: waits for the image, taps done, and hands the page's
     * result back to [host]. Returns the crop page.
     */
    fun crop(host: Activity): CropActivity {
        val started = shadowOf(host).nextStartedActivityForResult
        assertNotNull("no crop page started", started)
        val crop = Robolectric.buildActivity(CropActivity::class.java, started.intent).setup().get()
        // The crop page hides pageLoading once the image has loaded, and tapping done before that
        // would crop nothing.
        assertTrue(AppTestSupport.waitUntil { crop.findViewById<View>(R.id.pageLoading).visibility != View.VISIBLE })
        crop.findViewById<View>(R.id.crop).performClick()
        // The crop page finishes on success and on a failed upload alike, so this wait also covers
        // the canceled case.
        assertTrue(AppTestSupport.waitUntil { crop.isFinishing })
        shadowOf(host).receiveResult(started.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        AppTestSupport.settle(100)
        return crop
    }

    /**
     * Loads the signed-in user's header and keeps it in ServiceManager, as the mine tab does; the
     * big avatar page reads the change limits from there.
     */
    fun cacheMineHeader(): MineNumModel {
        var mine: MineNumModel? = null
        MineNumRequest(RuntimeEnvironment.getApplication()).getMineNum(0, 0, object : ResponseCallback<MineNumModel?>() {
            override fun onSuccess(data: MineNumModel?) {
                mine = data
            }
        })
        // Only onSuccess fills mine, so a failed request leaves it null and fails this wait.
        assertTrue(AppTestSupport.waitUntil { mine != null })
        // Stored in ServiceManager so screens that read the header from there see the fetched
        // model.
        ServiceManager.get().save(mine)
        return mine!!
    }
}
