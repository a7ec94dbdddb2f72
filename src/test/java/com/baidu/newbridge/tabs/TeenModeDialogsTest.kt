/*
 * Checks teen mode on the main screen by setting the teen-mode flag through MainScreens. The
 * device's default time zone is moved so the local hour falls inside or outside the rest period.
 * The blocking dialog's password round trip runs through started-for-result intents and
 * receiveResult on the activity shadow. The zone in force at construction is put back in tearDown,
 * because TimeZone.setDefault affects the whole test JVM.
 */
package com.baidu.newbridge.tabs

import android.app.Activity
import android.view.View
import com.baidu.newbridge.AccountManager
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Teen mode on the main screen: the rest hours (22:00 to 6:00) block the app, restricted tabs
 * stay closed, and the daily hint to turn it on.
 */
@RunWith(RobolectricTestRunner::class)
class TeenModeDialogsTest {

    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        MainScreens.reset()
        MainScreens.skipFirstRunDialogs()
    }

    @After
    fun tearDown() {
        MainScreens.finishAll()
        TimeZone.setDefault(zone)
    }

    /** Puts the device in a time zone where the local time now is that hour. */
    private fun localHour(hour: Int) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        // Example: with UTC at 15 and hour 23, (23 - 15 + 24) % 24 = 8, which gives GMT+08:00.
        // With UTC at 2, the result is 21, which is folded to -3 and gives GMT-03:00, local 23.
        // Offsets always land in -11..12.
        var offset = (hour - utc + 24) % 24
        if (offset > 12) offset -= 24
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
    }

    @Test
    fun restHoursShowTheBlockingDialogUntilTeenModeIsLeft() {
        MainScreens.teenMode(true)
        localHour(23)
        val activity = MainScreens.startWithFeed()
        // The feed request itself carries teenageMode 1 while the flag is on.
        assertEquals(1, MainScreens.feedRequests().last().get("teenageMode").asInt)
        assertTrue(AppTestSupport.waitUntil { "退出青少年模式" in MainScreens.dialogTexts() })
        assertTrue(MainScreens.dialogTexts().any { it.contains("每晚22点至次日6点为休息时间") })
        val dialog = MainScreens.shownDialog()!!
        // Back presses and outside taps cannot cancel the dialog.
        assertFalse(shadowOf(dialog).isCancelable)

        // "我知道了" asks for the password; back without it, the dialog stays
        MainScreens.clickText(dialog.window!!.decorView, "我知道了")
        val pwd = shadowOf(activity).nextStartedActivityForResult
        assertEquals("ENTER_PWD", pwd.intent.getStringExtra("MODE"))
        // A canceled password result leaves the dialog showing.
        shadowOf(activity).receiveResult(pwd.intent, Activity.RESULT_CANCELED, null)
        assertTrue(dialog.isShowing)

        // with teen mode left (the password screen answers 1000), it goes
        MainScreens.clickText(dialog.window!!.decorView, "我知道了")
        val again = shadowOf(activity).nextStartedActivityForResult
        MainScreens.teenMode(false)
        // Teen mode is turned off before result code 1000 is delivered, and only then does the
        // dialog close.
        shadowOf(activity).receiveResult(again.intent, 1000, null)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun outsideRestHoursOrTeenModeNothingBlocks() {
        MainScreens.teenMode(true)
        localHour(12)
        MainScreens.startWithFeed()
        AppTestSupport.settle(1000)
        // Teen mode at noon shows no dialog. Then, rest hours without teen mode show neither a
        // dialog nor the exit button.
        assertTrue(MainScreens.shownDialog() == null)
        MainScreens.finishAll()

        MainScreens.teenMode(false)
        localHour(23)
        val activity = MainScreens.startWithFeed()
        AppTestSupport.settle(1000)
        assertTrue(MainScreens.shownDialog() == null)
        assertFalse(activity.findViewById<View>(R.id.ivExitTeenMode).isShown)
    }

    @Test
    fun inTeenModeTheHomeOffersTheExitAndRestrictedTabsStayClosed() {
        MainScreens.teenMode(true)
        localHour(12)
        val activity = MainScreens.startWithFeed()
        AppTestSupport.settle(500)
        val exit = activity.findViewById<View>(R.id.ivExitTeenMode)
        assertTrue(exit.isShown)
        exit.performClick()
        // The exit button opens the password screen with a plain start, not the for-result start
        // the blocking dialog uses.
        assertEquals("ENTER_PWD", shadowOf(activity).nextStartedActivity.getStringExtra("MODE"))

        MainScreens.tab(activity, "square").performClick()
        assertTrue(MainScreens.dialogTexts().any { it.contains("青少年模式下无法使用此功能") })
        // The square tab is refused with a dialog, and the current tab stays home.
        assertEquals("home", activity.getTabManager().getCurrentTab())

        // the create item too
        ShadowDialog.getLatestDialog().dismiss()
        MainScreens.tab(activity, "create").performClick()
        assertTrue(MainScreens.dialogTexts().any { it.contains("青少年模式下无法使用此功能") })
        // The create item starts no screen.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theHintToTurnItOnShowsOnceADayToALoggedInUser() {
        // setUp leaves the daily hint unmarked, unlike TabLists.signIn, and the hint is shown to a
        // signed-in user.
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        MainScreens.startWithFeed()
        assertTrue(AppTestSupport.waitUntil { "开启青少年模式 >" in MainScreens.dialogTexts() })
        val hint = MainScreens.shownDialog()!!
        // it closes itself after five seconds
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertFalse(hint.isShowing)
        MainScreens.finishAll()

        MainScreens.startWithFeed()
        AppTestSupport.settle(1000)
        // A second start on the same day shows no hint.
        assertTrue(MainScreens.shownDialog() == null)
    }
}
