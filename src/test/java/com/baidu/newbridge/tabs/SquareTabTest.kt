/*
 * Exercises the square tab and the standalone square screen. Covered here: the tab strip of a
 * featured tab plus interest tags, the featured topic containers, per-category script lists,
 * search, and the retry paths without network. A tab's page is read straight from the
 * SquareViewPagerAdapter's fragments by index, so each index follows the strip order asserted in
 * the first test. Started screens are checked through the next started intent, and the search
 * screen is then built from that intent. The retry tests rely on the tab list loading online while
 * its pages still load inside TabLists.offline.
 */
package com.baidu.newbridge.tabs

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.crm.customui.tab.SelectTabView
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.main.MainFastActivity
import com.baidu.newbridge.modules.square.activity.SquareActivity
import com.baidu.newbridge.modules.square.activity.SquareSearchActivity
import com.baidu.newbridge.modules.square.adapter.SquareViewPagerAdapter
import com.baidu.newbridge.modules.square.view.lpic.LargePicStyleContainer
import com.baidu.newbridge.modules.square.view.spic.SmallPicStyleContainer
import com.baidu.newbridge.modules.usercenter.UserCenterTestSupport
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SquareTabTest {

    @Before
    fun setUp() = TabLists.signIn()

    @After
    fun tearDown() = MainScreens.finishAll()

    private fun tabs(root: View): List<String> =
        AppTestSupport.shownTexts(root.findViewById<SelectTabView>(R.id.tabView))

    /** The page of a tab (by its index in the strip), as the pager holds it. */
    private fun tabPage(root: View, index: Int): View {
        // The main tab and the square screen use different pager ids. The first one found is used,
        // so the helper works on either root.
        val pager = root.findViewById<ViewPager2>(R.id.viewPagerSquare) ?: root.findViewById(R.id.viewPagerSquareActivity)
        // requireView throws if the fragment at that index has no view yet.
        return (pager.adapter as SquareViewPagerAdapter).getFragments()[index].requireView()
    }

    /** The script names of a category list, in order. */
    private fun names(page: View): List<String> = TabLists.shown<TextView>(page).filter { it.id == R.id.nameTv }.map { it.text.toString() }

    private fun openSquare(): MainFastActivity {
        val activity = TabLists.openTab("square")
        // Five tabs are the featured tab plus four tags. The strip is empty until the tab list
        // arrives.
        assertTrue(AppTestSupport.waitUntil { tabs(TabLists.page(activity)).size == 5 })
        return activity
    }

    private fun assertOpensDetail(host: Activity, agentId: String) {
        val intent = shadowOf(host).nextStartedActivity
        assertEquals("com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity", intent.component!!.className)
        assertEquals(agentId, intent.getStringExtra("agentId"))
    }

    @Test
    fun squareTabShowsTheFeaturedTopicsAndACategorysScripts() {
        val activity = openSquare()
        val root = TabLists.page(activity)
        // the featured tab, then the interest tags that have published scripts
        assertEquals(listOf("精选", "悬疑", "古风", "科幻", "冒险"), tabs(root))
        // The suggested word shown in the search box is later handed to the search screen as
        // presetWord.
        assertEquals("雨夜旅馆", root.findViewById<TextView>(R.id.searchSuggestTv).text.toString())

        val featured = tabPage(root, 0)
        assertTrue(AppTestSupport.waitUntil { TabLists.shown<SmallPicStyleContainer>(featured).isNotEmpty() })
        // single() requires exactly one large-picture container on the featured page.
        val large = TabLists.shown<LargePicStyleContainer>(featured).single()
        assertTrue(AppTestSupport.shownTexts(large).containsAll(listOf("大家都在聊", "956热度", "最多人聊过的故事")))
        assertEquals(listOf("雨夜旅馆", "长安小吏", "星港来信"), names(large))
        // a small-picture topic shows its tags; the school topic has no published script
        val small = TabLists.shown<SmallPicStyleContainer>(featured).single()
        assertTrue(AppTestSupport.shownTexts(small).containsAll(listOf("烧脑时刻", "悬疑", "科幻", "655热度")))
        assertFalse(AppTestSupport.shownTexts(featured).contains("青春校园"))
        // Child 1 of the large container's list is its second script, 长安小吏, whose agent is 20002.
        large.findViewById<RecyclerView>(R.id.recycler).getChildAt(1).performClick()
        assertOpensDetail(activity, "20002")

        root.findViewById<SelectTabView>(R.id.tabView).findTabByTag("古风").performClick()
        // Index 2 is 古风's place in the strip asserted above.
        val ancient = tabPage(root, 2)
        assertTrue(AppTestSupport.waitUntil { names(ancient) == listOf("长安小吏") })
        assertTrue(AppTestSupport.shownTexts(ancient).contains("301人聊过"))
        TabLists.tap("长安小吏", ancient)
        assertOpensDetail(activity, "20002")
    }

    private fun openSearch(activity: MainFastActivity): SquareSearchActivity {
        TabLists.page(activity).findViewById<View>(R.id.searchBgLayout).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SquareSearchActivity::class.java.name, intent.component!!.className)
        assertEquals("雨夜旅馆", intent.getStringExtra("presetWord"))
        return Robolectric.buildActivity(SquareSearchActivity::class.java, intent).setup().get()
    }

    private fun search(page: SquareSearchActivity, word: String) {
        page.findViewById<EditText>(R.id.searchEdt).setText(word)
        // Sets the box text and presses the search button. Results arrive asynchronously, so
        // callers wait for them.
        page.findViewById<View>(R.id.searchTv).performClick()
    }

    private fun results(page: SquareSearchActivity) = names(page.findViewById(R.id.listView))

    @Test
    fun searchShowsWhatMatchesInEitherOrder() {
        val page = openSearch(openSquare())
        // a name or a role's name matches; by relevance the name match comes first
        search(page, "长")
        // 长 matches 长安小吏 by its name and 星港来信 by a role's name. Relevance order puts the name
        // match first, and the latest sort below reverses them.
        assertTrue(AppTestSupport.waitUntil { results(page) == listOf("长安小吏", "星港来信") })
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.latestSortTv).visibility)
        page.findViewById<View>(R.id.latestSortTv).performClick()
        assertTrue(AppTestSupport.waitUntil { results(page) == listOf("星港来信", "长安小吏") })
        TabLists.tap("星港来信", page.findViewById(R.id.listView))
        assertOpensDetail(page, "20003")
    }

    @Test
    fun anEmptyBoxSearchesThePresetWordAndABlankOneIsRefused() {
        val page = openSearch(openSquare())
        // Searching with an empty box copies the preset word into the box and searches for it.
        page.findViewById<View>(R.id.searchTv).performClick()
        assertEquals("雨夜旅馆", page.findViewById<EditText>(R.id.searchEdt).text.toString())
        assertTrue(AppTestSupport.waitUntil { results(page) == listOf("雨夜旅馆") })

        search(page, "   ")
        // Input of only spaces is refused with a toast.
        assertEquals("请输入感兴趣的内容", ShadowToast.getTextOfLatestToast())

        search(page, "没有这个词")
        val ok = AppTestSupport.waitUntil { AppTestSupport.shownTexts(page.window.decorView).contains("没有找到相关剧本，换个词试试吧") }
        assertTrue("texts " + AppTestSupport.shownTexts(page.window.decorView), ok)
        // With no results the sort button is hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.synthesisSortTv).visibility)
    }

    @Test
    fun routeSquareOpensTheScreenOnItsTab() {
        val request = RouteRequest("square")
        // setTab names the tab by its title. The screen must select 科幻, which is page index 3.
        request.setTab("科幻")
        val square = UserCenterTestSupport.open<SquareActivity>(request)
        assertTrue(AppTestSupport.waitUntil { square.tabList?.size == 5 })
        val root = square.window.decorView
        val ok = AppTestSupport.waitUntil { root.findViewById<SelectTabView>(R.id.tabView).getSelectTab() == "科幻" }
        assertTrue("selected " + root.findViewById<SelectTabView>(R.id.tabView).getSelectTab() + " pager " + root.findViewById<ViewPager2>(R.id.viewPagerSquareActivity).currentItem, ok)
        assertTrue(AppTestSupport.waitUntil { names(tabPage(root, 3)) == listOf("星港来信") })
    }

    @Test
    fun offlineTheSquareOffersRetryAndNoTopicSaysSo() {
        // With all square topics removed, the featured page has nothing to list after the retry
        // and shows 暂无内容.
        State.list("squareTopics").removeAll { true }
        val activity = MainScreens.startWithFeed()
        TabLists.offline {
            MainScreens.tab(activity, "square").performClick()
            assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(TabLists.page(activity)).contains("重新加载") })
        }
        // The retry is tapped after the offline block ends, so this load reaches the server.
        TabLists.tap("重新加载", TabLists.page(activity))
        assertTrue(AppTestSupport.waitUntil { tabs(TabLists.page(activity)).size == 5 })
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(tabPage(TabLists.page(activity), 0)).contains("暂无内容") })
    }

    /**
     * Taps the shown retry: the tab list is asked for online, and the pages it opens ask while the
     * network is gone again, so they fail.
     */
    private fun retryWithThePagesOffline(root: () -> View) {
        var retry: View = TabLists.shown<TextView>(root()).first { it.text.toString() == "重新加载" }
        // The retry label may not take clicks itself, so the code climbs to the first clickable
        // ancestor. Unlike TabLists.tap it does not settle after clicking, so the pages' loads can
        // fall inside the offline block below.
        while (!retry.isClickable) retry = retry.parent as View
        retry.performClick()
        TabLists.offline {
            assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(root()).contains("重新加载") })
        }
        // This second retry runs online and must bring the failed pages back.
        TabLists.tap("重新加载", root())
    }

    @Test
    fun pagesThatFailedOnceShowAfterTheRetry() {
        val activity = MainScreens.startWithFeed()
        TabLists.offline {
            MainScreens.tab(activity, "square").performClick()
            assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(TabLists.page(activity)).contains("重新加载") })
        }
        retryWithThePagesOffline { TabLists.page(activity) }
        val featured = tabPage(TabLists.page(activity), 0)
        assertTrue(AppTestSupport.waitUntil { TabLists.shown<LargePicStyleContainer>(featured).isNotEmpty() })
    }

    @Test
    fun theSquareScreenShowsItsListsAfterAFailedLoadIsRetried() {
        val request = RouteRequest("square")
        request.setTab("科幻")
        // The screen is opened offline, so its first tab-list load fails.
        val square = TabLists.offline { UserCenterTestSupport.open<SquareActivity>(request) }
        val root = square.window.decorView
        assertTrue(AppTestSupport.waitUntil { AppTestSupport.shownTexts(root).contains("重新加载") })
        retryWithThePagesOffline { root }
        assertTrue(AppTestSupport.waitUntil { names(tabPage(root, 3)) == listOf("星港来信") })
    }
}
