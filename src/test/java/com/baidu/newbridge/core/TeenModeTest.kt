/*
 * Tests teen-mode rules: the rest hours, the rest-hour step in the home dialog queue, and the
 * password needed to leave the mode. Each test starts signed out, with an empty saved password and
 * teen mode off. Afterwards the default time zone is restored and the main screens are finished.
 * Time is steered by changing the default time zone rather than the clock, so code that reads the
 * local hour sees the hour the test chose.
 */
package com.baidu.newbridge.core

import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.DialogManager
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.TeenModeDialogs
import com.baidu.newbridge.TeenModeLimitTimeView
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.teen.pwd.activity.TeenModeSetPwdActivity
import com.baidu.newbridge.tabs.MainScreens
import com.baidu.newbridge.view.verifyedittext.PhoneCode
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TeenModeTest {

    /**
     * Read when the test instance is created, before any test changes the zone.
     */
    private val savedZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        AppTestSupport.backend()
        // signed in, the home feed's reply would offer today's teen-mode hint
        AccountManager.getInstance().logout()
        // The saved password is emptied so that a password from an earlier test cannot unlock this
        // one.
        TeenModeManager.savePwd("")
        TeenModeManager.setTeenModeEnabled(false, null)
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(savedZone)
        MainScreens.finishAll()
    }

    /** Puts the clock's local hour at [hour] (or the hour after it) by the time zone alone. */
    private fun localHour(hour: Int) {
        // The current hour in UTC; the zone offset is chosen relative to it.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // The offset is kept within -12 to +11. Example: for a target of 22 with UTC at 3,
        // 22-3+12=31, floorMod gives 7, and 7-12=-5, so GMT-5 shows 22. For a target of 12 with
        // UTC at 3, the result is +9. If UTC passes an hour boundary during the test, the local
        // hour can move one ahead.
        val offset = Math.floorMod(hour - utc + 12, 24) - 12
        // "%+d" always writes a sign, giving ids such as "GMT-5" or "GMT+9".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)))
    }

    /** Rest hours are 22:00 to 6:00 and hold only while teen mode is on. */
    @Test
    fun restHoursBindOnlyInTeenMode() {
        // isRestHour takes the hour directly and ignores the mode: 22 and 23 and 0 through 5 are
        // rest hours, 6 through 21 are not.
        assertFalse(TeenModeManager.isRestHour(21))
        assertTrue(TeenModeManager.isRestHour(22))
        assertTrue(TeenModeManager.isRestHour(5))
        assertFalse(TeenModeManager.isRestHour(6))

        localHour(22)
        // At 22 with teen mode off, the time is not restricted.
        assertFalse(TeenModeManager.isRestrictedTime())
        TeenModeManager.setTeenModeEnabled(true, null)
        assertTrue(TeenModeManager.isRestrictedTime())
        localHour(12)
        assertFalse(TeenModeManager.isRestrictedTime())
    }

    /**
     * The home dialog queue ends with the rest-hour step: at night in teen mode it shows the
     * exit dialog that can't be cancelled; by day it is skipped and the queue is done.
     */
    @Test
    fun dialogQueueShowsTheRestHourDialogAtNight() {
        val main = MainScreens.startWithFeed()
        TeenModeManager.setTeenModeEnabled(true, null)
        localHour(12)
        val day = DialogManager(main)
        day.addDialog(TeenModeLimitTimeView())
        // Starting the queue by day passes over the rest-hour step, so the queue finishes at once
        // with nothing shown.
        day.dismiss()
        assertTrue(day.isFinished())

        localHour(22)
        val night = DialogManager(main)
        night.addDialog(TeenModeLimitTimeView())
        night.dismiss()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(AppTestSupport.shownTexts(dialog.window!!.decorView).toString().contains("22点至次日6点"))
        // The back key does not close the rest-hour dialog.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    /**
     * Turning teen mode on reaches the app's shared view model; the password saved under
     * TEEN_USER_PWD is the one the password page checks, and a wrong one leaves the mode on.
     */
    @Test
    fun passwordGuardsLeavingTeenMode() {
        val main = MainScreens.startWithFeed()
        TeenModeManager.savePwd("1357")
        TeenModeManager.setTeenModeEnabled(true, null)
        assertEquals("1357", PrefUtil.getString("TEEN_USER_PWD", null))
        TeenModeDialogs.applyTeenModeState(main)
        // Running the main looper lets the posted view-model update land before its value is read.
        ShadowLooper.idleMainLooper()
        assertEquals(false, (main.application as NewBridgeApplication).getSharedViewModel().getVisibleState().value)

        val request = RouteRequest("set")
        request.setPage("teenmodePwd")
        request.addParams("MODE", "ENTER_PWD")
        // The intent is built by the launcher from the set/teenmodePwd route, so the page receives
        // MODE the same way it does in the app.
        val page = Robolectric.buildActivity(TeenModeSetPwdActivity::class.java, ActivityLauncher.createIntent(main, request)).setup().get()
        // A wrong four-digit code shows the error toast, leaves teen mode on and keeps the page
        // open.
        page.findViewById<PhoneCode>(R.id.phonecode2).editText.setText("1234")
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast())
        assertTrue(TeenModeManager.isTeenModeOn())
        assertFalse(page.isFinishing)

        // The hint is due until markHintShown is called; after that the hint is neither due nor
        // enabled.
        assertTrue(TeenModeManager.isHintTime())
        TeenModeManager.markHintShown()
        assertFalse(TeenModeManager.isHintTime())
        assertFalse(TeenModeManager.isHintEnabled())
    }
}
