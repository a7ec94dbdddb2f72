/*
 * Checks the notification prompt step of the home screen's first-run queue. It sets the value
 * reported by Robolectric's shadow NotificationManager before the main screen starts. With
 * notifications off, the prompt appears, and its button starts the app's notification settings for
 * this package. The queue then moves on to the slide guide, and a later start does not show the
 * prompt again. With notifications on, the prompt is skipped and the SHOW_NOTIFICATION_DIALOG flag
 * still reads true.
 */
package com.baidu.newbridge.tabs

import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import com.baidu.newbridge.PrefUtil
import com.baidu.yuexia.AppTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The prompt to turn notifications on, a step of the home page's first-run queue.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationPromptTest {

    @Before
    fun setUp() {
        MainScreens.reset()
        // Every test starts with KEY_CONTENT_PREFERENCE stored as false, so both begin from the
        // same queue input.
        PrefUtil.putBoolean("KEY_CONTENT_PREFERENCE", false)
    }

    @After
    fun tearDown() = MainScreens.finishAll()

    private fun notifications(enabled: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Sets what the shadow returns for areNotificationsEnabled. It is called before
        // startWithFeed in both tests.
        shadowOf(manager).setNotificationsEnabled(enabled)
    }

    @Test
    fun withNotificationsOffItOffersTheSettingsOnce() {
        notifications(false)
        val activity = MainScreens.startWithFeed()
        assertTrue(AppTestSupport.waitUntil { "开启消息通知" in MainScreens.dialogTexts() })

        MainScreens.clickText(MainScreens.shownDialog()!!.window!!.decorView, "立即开启")
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.action)
        assertEquals(activity.packageName, settings.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        // the queue goes on to the slide guide
        assertTrue(AppTestSupport.waitUntil { "上滑查看更多剧本" in AppTestSupport.shownTexts(activity.window.decorView) })
        // The second start keeps notifications off, and the settle gives the prompt time to appear
        // if it were going to.
        MainScreens.finishAll()

        MainScreens.startWithFeed()
        AppTestSupport.settle(500)
        assertFalse("开启消息通知" in MainScreens.dialogTexts())
    }

    @Test
    fun withNotificationsOnItIsNotShown() {
        notifications(true)
        val activity = MainScreens.startWithFeed()
        assertTrue(AppTestSupport.waitUntil { "上滑查看更多剧本" in AppTestSupport.shownTexts(activity.window.decorView) })
        assertFalse("开启消息通知" in MainScreens.dialogTexts())
        // Read with a default of true, so the check passes whether or not the flag was ever
        // written.
        assertTrue(PrefUtil.getBoolean("SHOW_NOTIFICATION_DIALOG", true))
    }
}
