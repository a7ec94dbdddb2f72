/*
 * Robolectric tests of page routing, each run from a real MainFastActivity. Each test starts a
 * page through PageRouter, ActivityLauncher, TeenModeSetPwdActivity.startEnterPwd or
 * KeyboardUtils.previewImages, then reads the started intent from the main activity's shadow.
 * Results go back through receiveResult on that same shadow, so the callback the caller gave runs
 * as it would on a real return. setUp resets the backend and turns teen mode off before it builds
 * the main activity, so every test starts from the same state. A test that needs teen mode turns
 * it on itself.
 */
package com.baidu.newbridge.core

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.KeyboardUtils
import com.baidu.newbridge.PageRouter
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.activity.image.pre.ImageDetailActivity
import com.baidu.newbridge.activity.image.pre.IntentImages
import com.baidu.newbridge.activity.web.WebViewActivity
import com.baidu.newbridge.modules.crop.CropActivity
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.teen.pwd.activity.TeenModeSetPwdActivity
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.view.verifyedittext.PhoneCode
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RouterTest {

    /**
     * Rebuilt before each test, and every started intent is read from this controller's activity.
     */
    private lateinit var main: ActivityController<MainFastActivity>

    @Before
    fun setUp() {
        AppTestSupport.backend()
        // Reset before the main activity is built, so each test starts with teen mode off, while
        // routeCarriesExtrasAndResultComesBack switches it on for itself.
        TeenModeManager.setTeenModeEnabled(false, null)
        main = Robolectric.buildActivity(MainFastActivity::class.java).setup()
    }

    /**
     * Each call takes the oldest intent started with startActivity from the main activity, and it
     * gives null once none are left.
     */
    private fun nextStarted(): Intent = shadowOf(main.get()).nextStartedActivity

    /** Every page name the app's callers start is in the table and declared in the manifest. */
    @Test
    fun everyRouteNameOpensADeclaredActivity() {
        // These names must match the route strings callers use exactly, because a name missing
        // from PageRouter fails at assertNotNull with the name as the message.
        val names = listOf(
            "main", "set", "set/teenmodePwd", "set/teenmode", "set/notificationSet", "set/about",
            "script", "script/detail", "script/backtrace", "script/rewrite",
            "ugc", "ugc/characterTimbre", "ugc/bgm", "ugc/aiImage",
            "userCenter", "userCenter/other", "userCenter/editUserName", "userCenter/bigImage", "bigImage",
            "square", "square/search", "crop", "login", "login/verifyCode", "web"
        )
        // resolveActivity gives null for a class that is not declared in the manifest, so this
        // catches a route whose class exists but was never registered.
        val pm = RuntimeEnvironment.getApplication().packageManager
        for (name in names) {
            val model = PageRouter.getModel(name)
            assertNotNull(name, model)
            val intent = Intent(main.get(), model!!.startClass)
            assertNotNull(name, pm.resolveActivity(intent, 0))
        }
    }

    /** The route's parameters reach the page, and the page's result reaches the caller. */
    @Test
    fun routeCarriesExtrasAndResultComesBack() {
        // With a saved password and teen mode on, the page opens in ENTER_PWD mode, and typing the
        // same code turns teen mode off.
        TeenModeManager.savePwd("2468")
        TeenModeManager.setTeenModeEnabled(true, null)
        // Counts how often the result callback runs, and the test expects exactly one call.
        var finished = 0
        TeenModeSetPwdActivity.startEnterPwd(main.get()) { finished++ }
        // startEnterPwd starts the page for a result, so the intent is read from
        // nextStartedActivityForResult and not from nextStartedActivity.
        val request = shadowOf(main.get()).nextStartedActivityForResult
        assertEquals(TeenModeSetPwdActivity::class.java.name, request.intent.component!!.className)
        assertEquals("ENTER_PWD", request.intent.getStringExtra("MODE"))

        // The page is built from the request's own intent, so it reads the MODE extra the caller
        // set.
        val page = Robolectric.buildActivity(TeenModeSetPwdActivity::class.java, request.intent).setup()
        assertEquals("关闭青少年模式", page.get().findViewById<TextView>(R.id.tvMain).text.toString())
        page.get().findViewById<PhoneCode>(R.id.phonecode2).editText.setText("2468")
        // Typing the matching code lets the page finish itself, and settle runs the pending work
        // before the checks.
        AppTestSupport.settle(100)
        assertTrue(page.get().isFinishing)
        assertFalse(TeenModeManager.isTeenModeOn())
        // The result code the page sets on success is passed back unchanged to the caller below.
        assertEquals(1000, shadowOf(page.get()).resultCode)

        // Sending the result to main with the original request intent is what routes it to the
        // callback given to startEnterPwd.
        shadowOf(main.get()).receiveResult(request.intent, 1000, shadowOf(page.get()).resultIntent)
        assertEquals(1, finished)
    }

    /** The AI image preview opens the viewer on the images it has and maps the pick back. */
    @Test
    fun previewResultMapsBackToTheOriginalItem() {
        // The middle item has no image url, so the viewer is given only two images.
        val items = listOf("http://a/1.png", "", "http://a/2.png").map { AiImage().apply { bg_image = it } }
        val picked = ArrayList<Int>()
        KeyboardUtils.previewImages(main.get(), items, 2, "ugc", "s1") { picked.add(it) }
        val request = shadowOf(main.get()).nextStartedActivityForResult
        val intent = request.intent
        assertEquals(ImageDetailActivity::class.java.name, intent.component!!.className)
        // Item index 2 becomes viewer position 1, because the item with no image in front of it is
        // dropped.
        assertEquals(1, intent.getIntExtra("INTENT_DEFAULT_SHOW_POSITION", -1))
        @Suppress("DEPRECATION")
        val images = intent.getSerializableExtra("INTENT_FILE_DATA") as IntentImages
        assertEquals(listOf("http://a/1.png", "http://a/2.png"), images.images.map { it.originUrl })

        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, Intent().putExtra("INTENT_IMAGE_URL", "http://a/2.png"))
        KeyboardUtils.previewImages(main.get(), items, 0, "ugc", "s1") { picked.add(it) }
        // A cancelled preview with no result data reaches the callback as -1, giving the expected
        // list [2, -1].
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(2, -1), picked)
    }

    /** A name with no page starts nothing and says so. */
    @Test
    fun unknownRouteStartsNothing() {
        // The module name is a known route and only the page name is unknown.
        val request = RouteRequest("ugc")
        request.setPage("missing")
        // start reports the failure by returning false and showing a toast, without throwing.
        assertFalse(ActivityLauncher.start(main.get(), request))
        assertEquals(null, shadowOf(main.get()).nextStartedActivity)
        assertEquals("页面不存在", ShadowToast.getTextOfLatestToast())
    }

    /**
     * An intent address opens as an intent instead of the page; a broken one is reported and the
     * page opens; the crop route's image check is switched off, so it opens at once. With the
     * check on, an image that cannot be read opens nothing and the caller hears it was cancelled.
     */
    @Test
    fun interceptorsTakeIntentUrlsOnly() {
        // An intent: address in INTENT_URL is parsed and started as its own intent, so the result
        // has the VIEW action and no component, and WebViewActivity is not opened.
        val intentUrl = "intent://open/agent#Intent;scheme=yuexia;action=android.intent.action.VIEW;end"
        ActivityLauncher.start(main.get(), RouteRequest("web").addParams("INTENT_URL", intentUrl))
        val opened = nextStarted()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(null, opened.component)

        // This address holds an extra the parser rejects, so the error text is shown as a toast
        // and routing falls back to the web page.
        ActivityLauncher.start(main.get(), RouteRequest("web").addParams("INTENT_URL", "intent:#Intent;X.k=v;end"))
        assertEquals(WebViewActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(ShadowToast.getTextOfLatestToast().contains("unknown EXTRA type"))

        // INTENT_CHECK false skips the image check, so CropActivity starts at once with the path
        // passed through unchanged.
        ActivityLauncher.start(main.get(), RouteRequest("crop").addParams("INTENT_URL", "/sdcard/a.jpg").addParams("INTENT_CHECK", false))
        val crop = nextStarted()
        assertEquals(CropActivity::class.java.name, crop.component!!.className)
        assertEquals("/sdcard/a.jpg", crop.getStringExtra("INTENT_URL"))

        val results = mutableListOf<Int>()
        // With the check on and a file that does not exist, nothing is started, yet start still
        // returns true, and the callback later receives RESULT_CANCELED, so waitUntil polls for
        // it.
        val checked = RouteRequest("crop").addParams("INTENT_URL", "/sdcard/gone.jpg").addParams("INTENT_CHECK", true)
        assertTrue(ActivityLauncher.start(main.get(), checked) { code, _ -> results.add(code) })
        assertTrue(AppTestSupport.waitUntil { results == listOf(Activity.RESULT_CANCELED) })
        assertEquals(null, shadowOf(main.get()).nextStartedActivity)
    }
}
