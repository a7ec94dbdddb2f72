/*
 * Tests the teen mode screens reached from the settings page: the settings entry starts
 * TeenModeMainActivity, which starts TeenModeSetPwdActivity, which starts itself again to confirm
 * the password. Every page is built from the intent its parent recorded as started for a result,
 * the request codes are kept in codes, and deliver feeds each result to its parent so that
 * parent's callback runs and the chain unwinds. setUp saves an empty password and turns the mode
 * off before main is built, so each test begins with teen mode off. The same page class is later
 * started from main to ask for the password and leave the mode.
 */
package com.baidu.newbridge.settings

import android.app.Activity
import androidx.activity.ComponentActivity
import android.view.View
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.set.activity.SettingActivity
import com.baidu.newbridge.modules.teen.main.activity.TeenModeMainActivity
import com.baidu.newbridge.modules.teen.pwd.activity.TeenModeSetPwdActivity
import com.baidu.newbridge.view.verifyedittext.PhoneCode
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * Teen mode from the settings page: the password set and confirmed turns it on, and it is asked
 * for to turn it off.
 */
@RunWith(RobolectricTestRunner::class)
class TeenModeScreensTest {

    private lateinit var main: MainFastActivity

    @Before
    fun setUp() {
        AppTestSupport.backend()
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        // An empty saved password and the mode switched off give every test the same starting
        // point.
        TeenModeManager.savePwd("")
        TeenModeManager.setTeenModeEnabled(false, null)
        main = Robolectric.buildActivity(MainFastActivity::class.java).setup().get()
    }

    /** Starts the page [from] started for a result; returns it with its request code. */
    private fun <T : Activity> started(from: Activity, cls: Class<T>): Pair<T, Int> {
        // Reading nextStartedActivityForResult consumes the recorded start; the class is checked
        // before the page is built from the intent.
        val next = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, next.intent.component!!.className)
        return Robolectric.buildActivity(cls, next.intent).setup().get() to next.requestCode
    }

    /** Hands [page]'s result to the page that started it with [requestCode]. */
    private fun deliver(page: Activity, to: ComponentActivity, requestCode: Int) {
        // Runs the parent's registered result callback with the child's recorded code and intent;
        // with no callback under that request code, nothing runs.
        to.activityResultRegistry.dispatchResult(requestCode, shadowOf(page).resultCode, shadowOf(page).resultIntent)
    }

    private fun type(page: TeenModeSetPwdActivity, code: String) {
        // Setting the full code into the PhoneCode submits it; no button is tapped.
        page.findViewById<PhoneCode>(R.id.phonecode2).editText.setText(code)
    }

    /**
     * Request codes in the order the pages were started: home (started by settings), set (started
     * by home), then confirm (started by set), which the test appends; deliver reads them back by
     * index.
     */
    private var codes = mutableListOf<Int>()

    private fun openSetPassword(): Triple<SettingActivity, TeenModeMainActivity, TeenModeSetPwdActivity> {
        // The settings page is built straight from a "set" route intent instead of through the tab
        // bar.
        val intent = ActivityLauncher.createIntent(main, RouteRequest("set"))
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        settings.findViewById<View>(R.id.teenModeLayout).performClick()
        val (home, homeCode) = started(settings, TeenModeMainActivity::class.java)
        home.findViewById<View>(R.id.tvOpenTeenMode).performClick()
        val (set, setCode) = started(home, TeenModeSetPwdActivity::class.java)
        assertEquals("设置独立密码", (set.findViewById<android.widget.TextView>(R.id.tvMain)).text)
        codes = mutableListOf(homeCode, setCode)
        return Triple(settings, home, set)
    }

    @Test
    fun passwordSetConfirmedThenAskedToLeave() {
        val (settings, home, set) = openSetPassword()
        type(set, "2468")
        // A full four-digit password on the set page starts the same activity again as the confirm
        // page.
        val (confirm, confirmCode) = started(set, TeenModeSetPwdActivity::class.java)
        codes += confirmCode
        type(confirm, "2468")
        // A matching confirmation turns the mode on at once, before any result is delivered.
        assertTrue(TeenModeManager.isTeenModeOn())
        AppTestSupport.settle(0)
        // After queued work runs, the application's shared view model reports its visible state as
        // false.
        assertEquals(false, (main.application as NewBridgeApplication).getSharedViewModel().getVisibleState().value)
        // 1000 is the result code that makes each parent in turn finish.
        assertEquals(1000, shadowOf(confirm).resultCode)
        // the result unwinds the chain back to the settings page, which closes
        deliver(confirm, set, codes[2])
        assertTrue(set.isFinishing)
        deliver(set, home, codes[1])
        assertTrue(home.isFinishing)
        deliver(home, settings, codes[0])
        assertTrue(settings.isFinishing)

        var left = false
        // left records that the callback passed to startEnterPwd ran, which happens only once the
        // result is delivered to main.
        TeenModeSetPwdActivity.startEnterPwd(main) { left = true }
        val (enter, enterCode) = started(main, TeenModeSetPwdActivity::class.java)
        type(enter, "1357")
        // A wrong password only toasts: the mode stays on and the page stays open for another try.
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast())
        assertTrue(TeenModeManager.isTeenModeOn())
        assertFalse(enter.isFinishing)
        type(enter, "2468")
        assertFalse(TeenModeManager.isTeenModeOn())
        assertEquals("已退出青少年模式", ShadowToast.getTextOfLatestToast())
        assertTrue(enter.isFinishing)
        // The enter page's result delivered to main runs the callback that was given to
        // startEnterPwd.
        deliver(enter, main, enterCode)
        assertTrue(left)
    }

    /** A confirmation that differs is refused: the mode stays off and the set page stays open. */
    @Test
    fun differentConfirmationIsRefused() {
        val (_, _, set) = openSetPassword()
        type(set, "2468")
        val (confirm, _) = started(set, TeenModeSetPwdActivity::class.java)
        // A confirmation that differs from the first entry is refused with a toast.
        type(confirm, "8642")
        assertEquals("密码不一致，请重新设置", ShadowToast.getTextOfLatestToast())
        assertFalse(TeenModeManager.isTeenModeOn())
        // The confirm page finishes a second later with RESULT_CANCELED, which leaves the set page
        // open for a new password.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(confirm.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).resultCode)
        assertFalse(set.isFinishing)
    }
}
