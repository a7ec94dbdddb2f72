/*
 * Top-level helpers that the script-screen tests call in order: signedInChat in setup,
 * scriptIntent to build the screen's intent, and then waitFor and sendText while the chat runs.
 * waitFor differs from AppTestSupport.waitUntil by moving the looper's clock 50 ms on each pass.
 * sendText keeps the time of its last tap in a file-level variable, so the spacing between taps
 * holds across tests in the same class loader.
 */
package com.baidu.yuexia.chat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.SpeechManager
import com.baidu.newbridge.modules.main.main.home.view.ScriptView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * What each script-screen test starts from: the stand-in reset, signed in, no speech left playing
 * by an earlier test (it would hold the chat's queue) and no automatic speech.
 */
fun signedInChat() {
    AppTestSupport.backend()
    AccountManager.getInstance().login("10001", "晚风", "晚风")
    SpeechManager.getInstance().stop(0)
    PrefUtil.putBoolean("KEY_SETTING_AUTO_VOICE", false)
}

/** The Intent the router builds for script/detail of [agentId], with [params]. */
fun scriptIntent(agentId: String, vararg params: Pair<String, String>): Intent {
    val request = RouteRequest("script")
    request.setPage("detail")
    request.addParams("agentId", agentId)
    for ((k, v) in params) request.addParams(k, v)
    // Uses the router's own intent, so the extras are named and typed exactly as the screen reads
    // them.
    return ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), request)
}

/**
 * Runs the main looper, its clock going 5x faster than the wall (the chat paces its messages
 * with delays), until done holds or timeoutMs of wall time pass.
 */
fun waitFor(timeoutMs: Long = 20000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // For example, 100 passes sleep about 1 s of wall time and move the looper's clock 5 s.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        if (done()) return true
        Thread.sleep(10)
    }
    // A final check after the deadline, without running the looper again.
    return done()
}

/**
 * Wall time of the last send tap, in ms. Starting at 0 lets the first tap go at once; a later
 * test's first tap can wait up to a second after the previous test's last one.
 */
private var lastSend = 0L

/**
 * Types [text] into the input bar and sends it as a user does: once [page] has loaded its chat and
 * the input is open again, and never sooner than a second of wall time after the last tap (the
 * looper's clock runs faster). A tap the bar refuses (a toast says why) leaves the text in the
 * bar; the user taps again.
 */
fun sendText(activity: Activity, page: ScriptView, text: String) {
    assertTrue(waitFor { page.isChatReady() })
    val edit = activity.findViewById<EditText>(R.id.edit)
    edit.setText(text)
    assertTrue(waitFor {
        // A visible disInputView means the input is not open yet. A tap is tried only when it is
        // hidden and a second has passed since the last tap.
        if (activity.findViewById<View>(R.id.disInputView).visibility != View.VISIBLE
            && System.currentTimeMillis() - lastSend >= 1000
        ) {
            activity.findViewById<View>(R.id.sendIv).performClick()
            lastSend = System.currentTimeMillis()
        }
        // The text leaves the bar once a send is accepted; while it stays, the loop taps again
        // after the next second.
        edit.text.toString() != text
    })
}
