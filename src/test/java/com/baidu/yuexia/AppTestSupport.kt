/*
 * Keeps one lazily started server for each class loader and prepares the process-wide app state
 * for each test. backend() resets the server's data and clears what an earlier test in the same
 * JVM left behind. waitUntil polls a condition while running the main looper in real time, and
 * settle is waitUntil with a condition that never holds. shownTexts walks a view tree. Because
 * tests share the JVM, backend() must run before a test builds its screens.
 */
package com.baidu.yuexia

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.PersistentCookieJar
import com.baidu.yuexia.backend.BackendServer
import com.baidu.yuexia.backend.State
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Shared by the Robolectric tests: the backend stand-in on 127.0.0.1 (one per test JVM, its data
 * reset for each test that asks), the app pointed at it, and waiting for replies that come back
 * on the main looper.
 */
object AppTestSupport {

    /**
     * Started on first access, which is the first backend() call. The property it sets tells the
     * app where to send requests.
     */
    private val server: BackendServer by lazy {
        BackendServer.start(0).also { System.setProperty("yuexia.baseUrl", it.baseUrl) }
    }

    /**
     * Starts the stand-in if needed, reloads its seed, and returns its base URL. Also asks for the
     * manifest's start-up provider (InitProvider: media cache, Fresco), which a device runs at
     * process start and Robolectric only when its authority is first asked for.
     */
    fun backend(): String {
        val url = server.baseUrl
        // tests of another Robolectric sandbox (another class loader) run a server of their own
        System.setProperty("yuexia.baseUrl", url)
        State.reset()
        // and no passport session (the backend's BDUSS cookie) left by an earlier test's sign-in
        PersistentCookieJar.getInstance().clear()
        // screens an earlier test left open stay subscribed: this test's events go to a new bus
        EventBusHelper::class.java.getDeclaredField("bus").apply { isAccessible = true }.set(null, null)
        // a phone is used by touch; an earlier test's screens can leave the windows out of touch
        // mode, where a list refresh moves focus into the list and scrolls it
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // Asking for a client makes Robolectric create the provider for that authority. The client
        // is closed at once because only the creation matters, and a null result is tolerated.
        RuntimeEnvironment.getApplication().contentResolver
            .acquireContentProviderClient("com.baidu.yuexia.bigimage.init")?.close()
        return url
    }

    /**
     * Runs the main looper until [done] holds or [timeoutMs] passes; returns whether it held.
     */
    fun waitUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        // Uses wall time because the server answers in real time, while the main looper runs only
        // what has already been posted.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) {
                return true
            }
            // The 20 ms pause between polls gives other threads time to post their results.
            Thread.sleep(20)
        }
        // One last looper run and check after the deadline, so a reply that lands during the final
        // sleep still counts.
        ShadowLooper.idleMainLooper()
        return done()
    }

    /** Lets the main looper run for [ms] of wall time (replies from the stand-in arrive meanwhile). */
    fun settle(ms: Long = 300) {
        // The condition never holds, so this always runs the full ms and its false result is
        // ignored.
        waitUntil(ms) { false }
    }

    /** The texts of the shown TextViews under [root], in layout order. */
    fun shownTexts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            // isShown is false when the view or any ancestor is not visible, so hidden subtrees
            // are skipped whole.
            if (!v.isShown) return
            if (v is TextView && v.text.isNotEmpty()) texts.add(v.text.toString())
            // Walks depth-first in child index order; TextViews with empty text were skipped just
            // above.
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return texts
    }
}
