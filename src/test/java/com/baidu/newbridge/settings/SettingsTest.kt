/*
 * Tests the settings page that the mine tab's settings button opens, against the backend set up by
 * AppTestSupport.backend(), reading what the app sent from that backend's State. openSettings taps
 * through the main screen and waits until the recommend switch shows as checked, which is taken as
 * the sign that the stored switches have loaded. Tests then tap switches and poll pref until the
 * stored value changes, which proves that the request reached the backend. setUp logs in user
 * 10001 before main is built, so the mine tab opens a profile with a settings button instead of
 * asking for login.
 */
package com.baidu.newbridge.settings

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import com.baidu.crm.customui.SwitchButton
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.set.activity.MsgSetActivity
import com.baidu.newbridge.modules.main.main.set.activity.SettingActivity
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The settings page from the mine tab, against the stand-in: the recommend and push switches,
 * the update check, the notification settings and logout.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * The main screen, built per test after login; settings pages and results pass through it.
     */
    private lateinit var main: MainFastActivity

    @Before
    fun setUp() {
        AppTestSupport.backend()
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        main = Robolectric.buildActivity(MainFastActivity::class.java).setup().get()
    }

    /**
     * Reads an int field of the backend's stored "contentPreference" object inside State.write;
     * asInt throws if the field is missing, which fails the test.
     */
    private fun pref(name: String): Int = State.write { State.obj("contentPreference").get(name).asInt }

    /** The settings page as the mine tab's settings button opens it, its switches loaded. */
    private fun openSettings(): Pair<SettingActivity, Intent> {
        main.findViewById<MainBottomTabView>(R.id.mainBottomTabView)
            .findTabItem(MainFastActivity.TAB_MINE)!!.getItemView()!!.performClick()
        main.findViewById<View>(R.id.settingIv).performClick()
        // The intent is returned as well, because logoutReturnsToHome hands the page's result back
        // to main against this intent.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        val page = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        assertTrue(AppTestSupport.waitUntil { page.findViewById<SwitchButton>(R.id.recommendSW).isChecked })
        return page to intent
    }

    private fun <T : android.app.Activity> next(from: android.app.Activity, cls: Class<T>): T {
        // nextStartedActivity consumes the recorded start, so each call checks and builds the next
        // page started in order.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun recommendAndPushSwitchesAreSent() {
        val (page, _) = openSettings()
        val recommend = page.findViewById<SwitchButton>(R.id.recommendSW)
        recommend.performClick()
        // The switch starts on, so the first tap stores 0 and the second stores 1 again.
        assertTrue(AppTestSupport.waitUntil { pref("recommendSwitch") == 0 })
        recommend.performClick()
        assertTrue(AppTestSupport.waitUntil { pref("recommendSwitch") == 1 })
        page.findViewById<SwitchButton>(R.id.activeSW).performClick()
        assertTrue(AppTestSupport.waitUntil { pref("activePush") == 0 })
    }

    /** Offline a tapped switch flips back once, with a toast, and nothing is sent. */
    @Test
    fun switchFlipsBackWithoutNetwork() {
        val (page, _) = openSettings()
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the connectivity manager reports the device offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        val recommend = page.findViewById<SwitchButton>(R.id.recommendSW)
        val toasts = ShadowToast.shownToastCount()
        recommend.performClick()
        // The switch turns off at the tap itself and the offline toast is shown at once; only
        // after 500 ms does it flip back on.
        assertFalse(recommend.isChecked)
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast())
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertTrue(recommend.isChecked)
        // Exactly one toast for the tap, so flipping back does not toast a second time.
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        // The stored value is still 1, so nothing reached the backend.
        assertEquals(1, pref("recommendSwitch"))
    }

    /** With the installed version the latest, the page says so; a newer release is offered. */
    @Test
    fun updateCheck() {
        val (page, _) = openSettings()
        page.findViewById<View>(R.id.updateLayout).performClick()
        assertTrue(AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" })
        // Once the answer is shown, the update row's spinning animator has stopped.
        assertFalse(page.rotateAnimator!!.isRunning)
        // The backend logs each check, and this one carries "setting" as its source.
        assertEquals("setting", State.list("updateChecks")[0].asJsonObject.get("source").asString)
        // Raising the stored release to 1.1.0 makes the second check find a newer version and
        // offer it in a dialog rather than a toast.
        State.write { State.obj("appRelease").addProperty("version", "1.1.0") }
        page.findViewById<View>(R.id.updateLayout).performClick()
        // the home tab behind may show a first-run dialog of its own meanwhile
        assertTrue(AppTestSupport.waitUntil {
            // Every shown dialog is searched, not just the latest, because of the other dialog
            // that may be open.
            ShadowDialog.getShownDialogs().any { it.isShowing && "发现新版本1.1.0" in AppTestSupport.shownTexts(it.window!!.decorView) }
        })
    }

    /** Logging out ends the session and the mine tab, told by result 10, goes back to home. */
    @Test
    fun logoutReturnsToHome() {
        val (page, intent) = openSettings()
        page.findViewById<View>(R.id.logoutLayout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_positive).performClick()
        assertFalse(AccountManager.getInstance().isLogin())
        assertTrue(page.isFinishing)
        // Result 10 is the code main reacts to; receiveResult delivers it for the intent main
        // started, and main then switches to the home tab.
        assertEquals(10, shadowOf(page).resultCode)
        shadowOf(main).receiveResult(intent, 10, null)
        assertEquals(MainFastActivity.TAB_HOME, main.getTabManager().getCurrentTab())
    }

    /** The push switches show the stored state and a tap sends the kind's new state. */
    @Test
    fun notificationSettings() {
        // chatPush is stored as 0 before the page opens, so the chat switch must start off while
        // the like switch shows its stored on state.
        State.write { State.obj("contentPreference").addProperty("chatPush", 0) }
        val (page, _) = openSettings()
        page.findViewById<View>(R.id.notificationLayout).performClick()
        val msg = next(page, MsgSetActivity::class.java)
        assertTrue(AppTestSupport.waitUntil { msg.findViewById<View>(R.id.chatSW).isShown })
        val chat = msg.findViewById<SwitchButton>(R.id.chatSW)
        assertFalse(chat.isChecked)
        assertTrue(msg.findViewById<SwitchButton>(R.id.likeSW).isChecked)
        chat.performClick()
        assertTrue(AppTestSupport.waitUntil { pref("chatPush") == 1 })
        // The follow switch writes the "focusPush" field, not a field named after the view.
        msg.findViewById<View>(R.id.followSW).performClick()
        assertTrue(AppTestSupport.waitUntil { pref("focusPush") == 0 })
    }

    /**
     * With the system's notifications off the page offers the system settings, and its switches
     * are dimmed: a tap leads there and changes nothing.
     */
    @Test
    fun notificationsOffLeadToSystemSettings() {
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With notifications disabled for the app, the notification page opens with a dialog
        // offering the system settings.
        shadowOf(nm).setNotificationsEnabled(false)
        val (page, _) = openSettings()
        page.findViewById<View>(R.id.notificationLayout).performClick()
        val msg = next(page, MsgSetActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.ok).performClick()
        // OK starts the system's app notification settings screen.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(msg).nextStartedActivity.action)
        assertTrue(AppTestSupport.waitUntil { msg.findViewById<View>(R.id.likeSW).isShown })
        val like = msg.findViewById<SwitchButton>(R.id.likeSW)
        // The switches are dimmed to alpha 0.4; tapping one leaves it checked and leads to the
        // system settings again.
        assertEquals(0.4f, like.alpha)
        like.performClick()
        assertTrue(like.isChecked)
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(msg).nextStartedActivity.action)
    }
}
