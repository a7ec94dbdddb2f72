/*
 * Shared helpers for the tab tests. signIn resets app state and signs 10001 in, and openTab starts
 * the main screen on a tab. The remaining helpers find shown views by type or text under a root,
 * tap them and confirm dialogs. Lookups walk the live view tree and keep only shown views, so
 * hidden pager or tab pages never match. offline swaps the base URL system property for one block
 * and restores it even when the block throws.
 */
package com.baidu.newbridge.tabs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.TeenModeManager
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R

/**
 * The lists of the mine, message and square tabs as their tests read them: the main screen
 * opened on a tab with the first seed user (10001) signed in, rows found by their text.
 */
object TabLists {

    /** The stand-in reset, the first-run dialogs and today's teen-mode hint seen, 10001 signed in. */
    fun signIn() {
        // Reset runs first, and the skipped dialogs, teen-mode hint mark and login are applied
        // after it.
        MainScreens.reset()
        MainScreens.skipFirstRunDialogs()
        TeenModeManager.markHintShown()
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
    }

    fun openTab(tag: String): MainFastActivity {
        val activity = MainScreens.startWithFeed()
        MainScreens.tab(activity, tag).performClick()
        // The short settle lets the chosen tab's fragment attach before page() reads it.
        AppTestSupport.settle(100)
        return activity
    }

    /**
     * Throws if no tab fragment is current or its view is not created.
     */
    fun page(activity: MainFastActivity): View = activity.getTabManager().getCurrentFragment()!!.requireView()

    /** The shown views of type T under root, in layout order. */
    inline fun <reified T : View> shown(root: View): List<T> = shown(root, T::class.java)

    fun <T : View> shown(root: View, cls: Class<T>): List<T> {
        val found = ArrayList<T>()
        fun walk(v: View) {
            // isShown is false for every child of a hidden parent, so cutting the subtree here
            // loses no match.
            if (!v.isShown) return
            // A view is added before its children, which gives pre-order, the layout order of
            // nested rows.
            if (cls.isInstance(v)) found.add(cls.cast(v)!!)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }

    /** The texts of the shown rows of type T under root, each row's first text. */
    inline fun <reified T : View> rowTitles(root: View): List<String> =
        shown<T>(root).mapNotNull { AppTestSupport.shownTexts(it).firstOrNull() }

    /** The shown row of type T holding that text. */
    inline fun <reified T : View> row(root: View, text: String): T =
        shown<T>(root).first { AppTestSupport.shownTexts(it).contains(text) }

    /** The texts of the latest shown dialog. */
    fun dialogTexts(): List<String> = MainScreens.dialogTexts()

    /** Clicks a shown text of the latest dialog (or under root), or the clickable view holding it. */
    fun tap(text: String, root: View = MainScreens.shownDialog()!!.window!!.decorView) {
        var v: View? = shown(root, TextView::class.java).first { it.text.toString() == text }
        // Walks up from the text to the first clickable ancestor, since rows usually take the
        // click. check fails if that view had no click listener.
        while (v != null && !v.isClickable) v = v.parent as? View
        check(v!!.performClick())
        AppTestSupport.settle(100)
    }

    /** Confirms the latest ConfirmDialog2. */
    fun confirm() {
        MainScreens.shownDialog()!!.findViewById<TextView>(R.id.confirm_positive).performClick()
    }

    /**
     * Runs [block] with the app pointed at a port where nothing listens, as with no network.
     */
    fun <T> offline(block: () -> T): T {
        val url = System.getProperty("yuexia.baseUrl")
        System.setProperty("yuexia.baseUrl", "http://127.0.0.1:9")
        try {
            return block()
        } finally {
            // Restored in finally, so a failing assertion inside block does not leave later tests
            // offline.
            System.setProperty("yuexia.baseUrl", url)
        }
    }
}
