/*
 * Shared helpers for the creation tests: a login and reset before each test, pages built from
 * router Intents, results handed back, and looper time moved on until a condition holds. Every
 * activity started through start or mineTab is recorded in started. tearDown walks that list, so
 * the record matters for cleaning up between tests. until is the only way time passes, and click,
 * returnResult, mineTab and backTo each call it with a fixed budget. Because of that, callers can
 * read views right after these helpers return.
 */
package com.baidu.newbridge.modules.ugc

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.AiImageManager
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.yuexia.AppTestSupport
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Steps the creation tests share: a signed-in user against a fresh stand-in, the pages started
 * with the Intents the router builds, results handed back, and app time passing on the main
 * looper while the stand-in answers.
 */
object UgcFlow {

    /**
     * Controllers in start order. tearDown reads this list and then clears it.
     */
    private val started = ArrayList<ActivityController<out Activity>>()

    fun setUp() {
        AppTestSupport.backend()
        // Every test runs as the signed-in user 10001.
        AccountManager.getInstance().login("10001", "晚风", "晚风")
        // AiImageManager and ShadowToast are both reset, so generated images and toasts from an
        // earlier test cannot satisfy a check in this one.
        AiImageManager.reset()
        ShadowToast.reset()
    }

    /**
     * Destroys the pages a test started, so none stays registered on the event bus for the next.
     */
    fun tearDown() {
        // Walks the list in reverse, so a page is destroyed before the page that started it.
        for (controller in started.reversed()) {
            try {
                // A page whose current lifecycle state rejects pause or stop, for example one
                // already paused, is still destroyed in the catch.
                controller.pause().stop().destroy()
            } catch (e: RuntimeException) {
                controller.destroy()
            }
        }
        started.clear()
    }

    /**
     * Builds a RouteRequest, sets the page only if one is given, and adds each pair as a string
     * param. ActivityLauncher then turns it into the Intent the app itself would use.
     */
    fun open(route: String, page: String? = null, vararg params: Pair<String, String>): Activity {
        val request = RouteRequest(route)
        page?.let { request.setPage(it) }
        for ((key, value) in params) request.addParams(key, value)
        return start(ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), request))
    }

    /**
     * The activity class is taken from the Intent's explicit component, so the router decides
     * which page runs. An Intent without a component fails on !!. setup() takes the page through
     * create, start and resume.
     */
    fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().also { started.add(it) }.get()

    /** The page [from] started for a result, started in turn. */
    fun launched(from: Activity): Pair<Intent, Activity> {
        // Takes the next Intent started for a result from the shadow's queue. The caller must keep
        // it, because returnResult has to pass the same Intent back.
        val intent = shadowOf(from).nextStartedActivityForResult.intent
        return intent to start(intent)
    }

    fun returnResult(parent: Activity, intent: Intent, child: Activity) {
        // receiveResult uses the original request Intent to find the request code, then delivers
        // the child's result code and data to the parent.
        shadowOf(parent).receiveResult(intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        until(300) { false }
    }

    /** Moves the main looper's clock on, 100 ms at a time, until [done] holds or [appMs] pass. */
    fun until(appMs: Long = 15000, done: () -> Boolean): Boolean {
        var left = appMs
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            // A short real sleep lets threads other than the main looper run between steps, so
            // their results can be posted.
            Thread.sleep(15)
            left -= 100
        }
        return done()
    }

    fun toasted(text: String): Boolean = ShadowToast.showedToast(text)

    fun click(view: View) {
        view.performClick()
        // 200 ms of looper time lets the work a click posts run before the caller looks at the
        // views.
        until(200) { false }
    }

    /** The shown view under [root] whose text is [text]. */
    fun withText(root: View, text: String): View? {
        // A hidden view or any view under a hidden ancestor is skipped. The search is depth first
        // and returns the first match in child order, with the text compared exactly.
        if (!root.isShown) return null
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) withText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The main screen on its mine tab, which lists the user's works and drafts. */
    fun mineTab(): ActivityController<MainFastActivity> {
        val main = Robolectric.buildActivity(MainFastActivity::class.java).setup().also { started.add(it) }
        main.get().getTabManager().switchTab(MainFastActivity.TAB_MINE)
        // One second of looper time for the tab to load the lists of works and drafts.
        until(1000) { false }
        return main
    }

    /** Back on [main] after a page it opened has closed. */
    fun backTo(main: ActivityController<MainFastActivity>): List<String> {
        // restart() needs a stopped activity, so the caller must have called pause().stop() before
        // opening the other page.
        main.restart().start().resume()
        until(1000) { false }
        return AppTestSupport.shownTexts(main.get().window.decorView)
    }
}
