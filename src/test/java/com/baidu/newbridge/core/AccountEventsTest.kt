/*
 * Runs under Robolectric to check how account changes reach event subscribers and how the main
 * screen's login guard behaves. setUp resets to a logged-out state with teen mode off, so each
 * test starts from the same account state.
 */
package com.baidu.newbridge.core

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.EventSubscribe
import com.baidu.newbridge.LoginEvent2
import com.baidu.newbridge.Subscribe
import com.baidu.newbridge.SwitchEvent
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.activity.login.activity.OtherPhoneLoginActivity
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import org.greenrobot.eventbus.ThreadMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AccountEventsTest {

    open class LoginListener {
        /**
         * Each entry records subscriber, payload and whether it ran on the main thread.
         */
        val seen = ArrayList<String>()

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onLogin(event: LoginEvent2) {
            seen.add("main:${event.status}:${Looper.myLooper() == Looper.getMainLooper()}")
        }

        /**
         * Given no thread mode, it runs on the thread that posts, as the first assertion shows.
         */
        @Subscribe
        fun onLoginPosted(event: LoginEvent2) {
            seen.add("posting:${event.status}:${Looper.myLooper() == Looper.getMainLooper()}")
        }
    }

    /** Subscribes through its parent's methods and with the other annotation. */
    class SwitchListener : LoginListener() {
        @EventSubscribe(threadMode = ThreadMode.MAIN)
        fun onSwitch(event: SwitchEvent) {
            seen.add("switch:${event.isOpen}:${Looper.myLooper() == Looper.getMainLooper()}")
        }
    }

    @Before
    fun setUp() {
        AppTestSupport.backend()
        AccountManager.getInstance().logout()
        TeenModeManager.setTeenModeEnabled(false, null)
    }

    /** Events posted off the main thread reach MAIN subscribers on it, and POSTING ones at once. */
    @Test
    fun eventsArriveOnTheThreadModeAsked() {
        val listener = SwitchListener()
        EventBusHelper.getInstance().register(listener)
        val worker = Thread {
            AccountManager.getInstance().login("10001", "wanfeng", "晚风")
            EventBusHelper.getInstance().post(SwitchEvent().apply { isOpen = true })
        }
        worker.start()
        worker.join()
        // Only the posting-thread subscriber has run, on the worker; the MAIN ones wait in the
        // main looper queue.
        assertEquals(listOf("posting:1:false"), listener.seen)
        // Draining the main looper delivers the queued events in posting order, login before
        // switch.
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("posting:1:false", "main:1:true", "switch:true:true"), listener.seen)

        listener.seen.clear()
        AccountManager.getInstance().logout()
        // The second logout, already logged out, adds nothing: one pair remains.
        AccountManager.getInstance().logout()
        // Posted from the main thread, both subscribers run at once; the test sorts so it does not
        // depend on which runs first.
        assertEquals(listOf("main:0:true", "posting:0:true"), listener.seen.sorted())

        EventBusHelper.getInstance().unregister(listener)
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        // After unregister the login reaches nothing, so the two logout entries stay.
        assertEquals(2, listener.seen.size)
    }

    /**
     * A tab that needs login sends a logged-out user to the login page and switches only once
     * the user comes back logged in; a cancelled login leaves the tab as it was.
     */
    @Test
    fun loginGuardSendsToLoginAndRunsTheActionAfter() {
        val main = Robolectric.buildActivity(MainFastActivity::class.java).setup().get()
        val tabs = main.findViewById<MainBottomTabView>(R.id.mainBottomTabView)

        // Tapping the message tab while logged out starts the login page for a result instead of
        // switching.
        tabs.findTabItem(MainFastActivity.TAB_MSG)!!.getItemView()!!.performClick()
        var login = shadowOf(main).nextStartedActivityForResult
        assertEquals(OtherPhoneLoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals("my_tab", login.intent.getStringExtra("from"))
        // A cancelled result leaves the home tab current.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertEquals(MainFastActivity.TAB_HOME, main.getTabManager().getCurrentTab())

        tabs.findTabItem(MainFastActivity.TAB_MSG)!!.getItemView()!!.performClick()
        login = shadowOf(main).nextStartedActivityForResult
        // The account is logged in before the OK result arrives, so the guard sees a logged-in
        // user and runs the pending switch.
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, Intent())
        assertEquals(MainFastActivity.TAB_MSG, main.getTabManager().getCurrentTab())

        tabs.findTabItem(MainFastActivity.TAB_MINE)!!.getItemView()!!.performClick()
        // Logged in now, the mine tab switches without starting any page.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertEquals(MainFastActivity.TAB_MINE, main.getTabManager().getCurrentTab())
    }
}
