/*
 * Shared helpers the tab tests use to start, drive and read the main screen under Robolectric.
 * Every screen started through start, and so through startWithFeed, is kept in started. newIntent
 * searches that list and finishAll drains it, so only screens started here can be reached by those
 * two. The read helpers go from the activity's tab manager to the home fragment: its pager adapter
 * gives the feed order and its bottom bar's bound model gives the shown agent. Both report what is
 * bound right now, which is why tests poll them with AppTestSupport.waitUntil.
 */
package com.baidu.newbridge.tabs

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.PrefUtil
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.application.NewBridgeApplication
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.main.main.home.HomeFragmentView
import com.baidu.newbridge.modules.main.main.home.adapter.HomePageAdapter
import com.baidu.newbridge.modules.main.main.view.MainBottomTabView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import com.google.gson.JsonObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The main screen as the launcher starts it, and what the tabs' tests read from it.
 */
object MainScreens {

    /**
     * Controllers of every screen started since the last finishAll, in start order.
     */
    private val started = ArrayList<ActivityController<MainFastActivity>>()

    /** The stand-in reset, logged out, teen mode off. */
    fun reset() {
        AppTestSupport.backend()
        AccountManager.getInstance().logout()
        teenMode(false)
    }

    /** Teen mode as the teen-mode screens set it, telling the app's shared view model. */
    fun teenMode(on: Boolean) {
        val app = RuntimeEnvironment.getApplication() as NewBridgeApplication
        TeenModeManager.setTeenModeEnabled(on, app.getSharedViewModel())
    }

    /** Marks the first-run dialogs as seen, so the home queue goes on to its later steps. */
    fun skipFirstRunDialogs() {
        // Each flag set to false marks its dialog as already seen.
        PrefUtil.putBoolean("KEY_CONTENT_PREFERENCE", false)
        PrefUtil.putBoolean("SHOW_NOTIFICATION_DIALOG", false)
        PrefUtil.putBoolean("KEY_SLIDE_GUIDE", false)
    }

    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails at once if the package declares no launcher activity.
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    fun start(intent: Intent = launcherIntent()): MainFastActivity {
        // setup creates, starts, resumes and makes the screen visible, so it is laid out when this
        // returns.
        val controller = Robolectric.buildActivity(MainFastActivity::class.java, intent).setup()
        started.add(controller)
        return controller.get()
    }

    /** Delivers an intent to a running screen, as a singleTask start does. */
    fun newIntent(activity: MainFastActivity, intent: Intent) {
        // first throws if the activity was not started through start, because its controller is
        // needed to deliver the intent.
        started.first { it.get() === activity }.newIntent(intent)
    }

    /** Destroys the started screens, so their pages leave the event bus. */
    fun finishAll() {
        for (controller in started) {
            // Each screen goes through pause, stop and destroy in that order.
            controller.pause().stop().destroy()
        }
        // Cleared so a later call does not destroy the same screens again.
        started.clear()
    }

    fun home(activity: MainFastActivity): HomeFragmentView =
        activity.getTabManager().getFragment(MainFastActivity.TAB_HOME) as HomeFragmentView

    fun feed(activity: MainFastActivity): List<String> {
        val pager = home(activity).requireView().findViewById<ViewPager2>(R.id.viewPagerHome)
        // Returns an empty list while the pager has no adapter yet, so callers can poll it before
        // the feed loads.
        return (pager.adapter as HomePageAdapter?)?.dataList?.map { it.agentId } ?: emptyList()
    }

    /** The agent of the page bound to the bottom bar, the one the user sees. */
    fun shownAgent(activity: MainFastActivity): String? =
        home(activity).homeBottomView.scriptView?.listItemModel?.agentId

    fun startWithFeed(intent: Intent = launcherIntent()): MainFastActivity {
        val activity = start(intent)
        // Waits until a page is bound, not just until the request is answered, and fails with a
        // message if that never happens.
        check(AppTestSupport.waitUntil { shownAgent(activity) != null }) { "the home feed did not load" }
        return activity
    }

    fun tab(activity: MainFastActivity, tag: String): View =
        activity.findViewById<MainBottomTabView>(R.id.mainBottomTabView).findTabItem(tag)!!.getItemView()!!

    /**
     * Each call reads the recorded list again, oldest request first.
     */
    fun feedRequests(): List<JsonObject> = State.list("feedRequests").map { it.asJsonObject }

    /**
     * Only the latest dialog is checked, and null is returned once it is dismissed.
     */
    fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    fun dialogTexts(): List<String> =
        shownDialog()?.window?.decorView?.let { AppTestSupport.shownTexts(it) } ?: emptyList()

    /** Clicks the shown TextView with that text under root. */
    fun clickText(root: View, text: String) {
        // Depth-first search in child order, where the first match wins. isShown is false for
        // hidden views and for views under a hidden parent, so those are skipped.
        fun find(v: View): View? {
            if (v is TextView && v.isShown && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        // Fails if no such view exists or if performClick reports no listener. It then settles 100
        // ms so the click takes effect.
        check(find(root)?.performClick() == true) { "no clickable \"$text\"" }
        AppTestSupport.settle(100)
    }
}
