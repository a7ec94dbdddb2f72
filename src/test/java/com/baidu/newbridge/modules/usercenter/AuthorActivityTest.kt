/*
 * Tests for AuthorActivity, the user profile page, opened through the userCenter route's other
 * page. They check the counters and works shown, following and unfollowing, and the own-profile
 * actions of copying the id, editing and changing the avatar. openAuthor is the common entry. It
 * checks that the passed name shows at once, then waits for the counts request to fill the fans
 * counter before any test reads the page. The avatar change goes through BigAvatarActivity, a
 * picker and a crop, and its result goes back to the profile with the original request Intent so
 * the header reloads.
 */
package com.baidu.newbridge.modules.usercenter

import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.activity.login.activity.OtherPhoneLoginActivity
import com.baidu.newbridge.modules.usercenter.activity.BigAvatarActivity
import com.baidu.newbridge.modules.usercenter.activity.EditUserInfoActivity
import com.baidu.newbridge.modules.usercenter.activity.AuthorActivity
import com.baidu.newbridge.modules.main.main.mine.model.WorksItemModel
import com.baidu.newbridge.modules.main.main.mine.view.WorksListView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AuthorActivityTest {

    @Before
    fun setUp() {
        UserCenterTestSupport.start()
    }

    /** As the script's creator entry opens it: the header shows the passed name until the counts come. */
    private fun openAuthor(yid: String, name: String): AuthorActivity {
        // Builds the same request the script's creator entry uses, including an agentId.
        val request = RouteRequest("userCenter")
        request.page = "other"
        request.addParams("yid", yid)
        request.addParams("yname", name)
        request.addParams("agentId", "20001")
        val activity = UserCenterTestSupport.open<AuthorActivity>(request)
        assertEquals(name, text(activity, R.id.nickName2Tv))
        assertTrue(AppTestSupport.waitUntil { text(activity, R.id.fansNumsTv).isNotEmpty() })
        // A further 200 ms lets the other requests, such as the works list and follow state,
        // settle after the counts arrive.
        AppTestSupport.settle(200)
        return activity
    }

    /**
     * Reads a TextView's text as a String so it can be compared with plain literals.
     */
    private fun text(activity: AuthorActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsCountsWorksAndTogglesFollow() {
        val activity = openAuthor("10002", "青柠")
        val shown = AppTestSupport.shownTexts(activity.window.decorView)
        // follows and fans in the follow records, uses and likes of 10002's scripts in the stand-in
        assertEquals(listOf("1", "1", "861", "214"),
            listOf(R.id.followNumsTv, R.id.fansNumsTv, R.id.viewsNumsTv, R.id.zanNumsTv).map { text(activity, it) })
        assertTrue(shown.containsAll(listOf("青柠", "ID：10002", "互相关注", "长安小吏", "雨夜旅馆")))

        // following each other: unfollowing asks first, then the other only follows back
        activity.findViewById<View>(R.id.followView2).findViewById<View>(R.id.clRoot).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_positive).performClick()
        assertTrue(AppTestSupport.waitUntil { text(activity, R.id.fansNumsTv) == "0" })
        // After unfollowing, the button offers to follow back, because 10002 still follows 10001.
        assertTrue(AppTestSupport.shownTexts(activity.findViewById(R.id.followView2)).contains("回关"))

        // Following again needs no dialog, and the mutual label comes back.
        activity.findViewById<View>(R.id.followView2).findViewById<View>(R.id.clRoot).performClick()
        assertTrue(AppTestSupport.waitUntil { text(activity, R.id.fansNumsTv) == "1" })
        assertTrue(AppTestSupport.shownTexts(activity.findViewById(R.id.followView2)).contains("互相关注"))
    }

    @Test
    fun followNeedsLogin() {
        AccountManager.getInstance().logout()
        val activity = openAuthor("10003", "山海")
        activity.findViewById<View>(R.id.followView2).findViewById<View>(R.id.clRoot).performClick()
        // Signed out, the tap starts the login page for a result instead of sending a follow.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(OtherPhoneLoginActivity::class.java.name, started.component!!.className)
        // 300 ms for any follow request to land, so the next checks show that none was sent.
        AppTestSupport.settle(300)
        assertEquals("0", text(activity, R.id.fansNumsTv))
        // No follow record was written for 10003.
        assertTrue(State.filter("follows") { it.get("followYid").asLong == 10003L }.isEmpty())
    }

    @Test
    fun ownProfileEditsCopiesIdAndChangesAvatar() {
        // Opening one's own yid hides the follow button and shows the edit button.
        val activity = openAuthor("10001", "晚风")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.editTv).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.followView2).visibility)
        activity.findViewById<View>(R.id.copyId).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        assertEquals("10001", clipboard.primaryClip!!.getItemAt(0).text.toString())
        activity.findViewById<View>(R.id.editTv).performClick()
        assertEquals(EditUserInfoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Loads and caches the signed-in user's header. Its avatarNextTime is in seconds, which is
        // why it is multiplied by 1000 for Date below.
        val mine = UserCenterTestSupport.cacheMineHeader()

        activity.findViewById<View>(R.id.headIv).performClick()
        val big = shadowOf(activity).nextStartedActivityForResult
        // The avatar page is built from the Intent the profile queued, so the same Intent can
        // carry the result back later.
        val page = Robolectric.buildActivity(BigAvatarActivity::class.java, big.intent).setup().get()
        // The tip uses MM月dd日 in the default locale, so it matches whatever locale the test runs
        // under.
        assertEquals("30天内可修改3次头像，" + SimpleDateFormat("MM月dd日", Locale.getDefault())
            .format(Date(mine.avatarNextTime * 1000)) + "前还可以修改3次", page.findViewById<TextView>(R.id.tipTv).text)
        page.findViewById<View>(R.id.editTv).performClick()
        UserCenterTestSupport.answerPicker(page)
        UserCenterTestSupport.crop(page)

        assertTrue(AppTestSupport.waitUntil { page.isFinishing })
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The path of the file just uploaded, which becomes the user's avatar in the State.
        val uploaded = "/capi/v1/file/" + State.list("uploads")[0].asJsonObject.get("id").asString
        assertEquals(uploaded, State.find("users", "yid", 10001)!!.get("avatar").asString)
        assertTrue(shadowOf(page).resultIntent.getStringExtra("image")!!.endsWith(uploaded))
        // back on the profile the header is loaded again with the new avatar
        shadowOf(activity).receiveResult(big.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        assertTrue(AppTestSupport.waitUntil { activity.mineNumModel?.smallAvatar?.endsWith(uploaded) == true })
    }

    @Test
    fun ownProfileListsEachWorkOnce() {
        val works = openAuthor("10001", "晚风").findViewById<WorksListView>(R.id.worksPageListView)
        // the list's layout asks for the next page, by then of the own works, until the list ends
        assertTrue("the works list did not end", AppTestSupport.waitUntil { works.isLoadAll && !works.isDataLoading })
        val adapter = works.listView.adapter
        // mapNotNull skips rows that are not WorksItemModel and rows without an agentId.
        val ids = (0 until adapter.count).mapNotNull { (adapter.getItem(it) as? WorksItemModel)?.agentId }
        assertTrue(20003L in ids)
        // Equal to its distinct copy, so no work appears twice across the loaded pages.
        assertEquals(ids.distinct(), ids)
    }
}
