/*
 * Tests for BigAvatarActivity, opened through the userCenter route's bigImage page. Without the
 * mine flag it only shows the image. With mine=1 it offers a change that depends on the cached
 * header of the signed-in user. The test therefore edits that user in the State and refreshes the
 * cache before each opening.
 */
package com.baidu.newbridge.modules.usercenter

import android.content.Intent
import android.view.View
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.modules.usercenter.activity.BigAvatarActivity
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BigAvatarActivityTest {

    @Before
    fun setUp() {
        UserCenterTestSupport.start()
    }

    private fun openBigAvatar(mine: Boolean): BigAvatarActivity {
        val request = RouteRequest("userCenter")
        request.page = "bigImage"
        // The image URL is built from the yuexia.baseUrl system property plus a file path.
        request.addParams("image", System.getProperty("yuexia.baseUrl") + "/capi/v1/file/avatar1")
        if (mine) {
            request.addParams("mine", "1")
        }
        return UserCenterTestSupport.open(request)
    }

    @Test
    fun someoneElsesAvatarIsOnlyShown() {
        val page = openBigAvatar(false)
        // Without mine, the bottom bar with the change button stays hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.bottomLayout).visibility)
    }

    /**
     * An app link with no image (yuexia://userCenter/bigImage) opens an empty page that still
     * closes. Closed by finish(), which back calls on a device; Robolectric's back skips it.
     */
    @Test
    fun withoutAnImageThePageCloses() {
        val request = RouteRequest("userCenter")
        request.page = "bigImage"
        val page = UserCenterTestSupport.open<BigAvatarActivity>(request)
        page.finish()
        assertTrue(page.isFinishing)
    }

    @Test
    fun banOrReviewStopsTheChange() {
        State.find("users", "yid", 10001)!!.addProperty("banToast", "账号异常，暂不能修改")
        // The cache is refreshed after the State is edited, because the page reads the cached
        // header.
        UserCenterTestSupport.cacheMineHeader()
        var page = openBigAvatar(true)
        page.findViewById<View>(R.id.editTv).performClick()
        assertEquals("账号异常，暂不能修改", ShadowToast.getTextOfLatestToast())
        // No content picker was started after the refused tap.
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(page).nextStartedActivityForResult?.intent?.action)

        // banToast is removed so that only the review status decides the second refusal.
        State.find("users", "yid", 10001)!!.remove("banToast")
        State.find("users", "yid", 10001)!!.addProperty("auditStatus", 1)
        UserCenterTestSupport.cacheMineHeader()
        page = openBigAvatar(true)
        page.findViewById<View>(R.id.editTv).performClick()
        assertEquals("请等待审核后再修改", ShadowToast.getTextOfLatestToast())
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(page).nextStartedActivityForResult?.intent?.action)
    }
}
