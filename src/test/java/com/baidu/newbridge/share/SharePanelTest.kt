/*
 * Tests the share panel of script 20001's detail page: openPanel opens the page from a route,
 * waits for the info capsule, taps it and then its sheet's share entry, and returns the dialog
 * that replaces the sheet. Channels are read from the labels of the shown ShareItemViews in layout
 * order, so each list assertion checks both which channels appear and their order. The list
 * changes with whether the script has a cover and which share-target packages the test installs.
 * Outcomes are read from the clipboard, the media store, recorded activity starts, toasts, posted
 * events and the backend's State. setUp resets the static click time and the FileProvider cache,
 * which would otherwise carry over between tests.
 */
package com.baidu.newbridge.share

import android.app.Dialog
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ClickUtils
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.EventBusHelper
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.SpeechManager
import com.baidu.newbridge.activity.login.activity.OtherPhoneLoginActivity
import com.baidu.newbridge.modules.main.main.event.DeleteAgentEvent
import com.baidu.newbridge.modules.main.main.mine.view.WorksListItemView
import com.baidu.newbridge.modules.main.main.mine.view.WorksListView
import com.baidu.newbridge.modules.script.detail.activity.ScriptDetailActivity
import com.baidu.newbridge.tabs.MainScreens
import com.baidu.newbridge.view.share.ShareItemView
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/**
 * The share panel as the script's info capsule opens it (route script/detail, the capsule's story
 * sheet, its share entry), its channels, and the feedback of "not interested" against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SharePanelTest {

    /**
     * Read anew each time, so every use gets the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: ScriptDetailActivity
    /**
     * The share link expected for script 20001, compared against the clipboard and against shared
     * text.
     */
    private val link = "https://app.example/amuse/agent?id=20001&fromsource=share_back"

    @Before
    fun setUp() {
        AppTestSupport.backend()
        AccountManager.getInstance().login("10001", "晚风", "晚风")
        SpeechManager.getInstance().stop(0)
        // Toasts start empty, so a null latest toast later means that no toast was shown.
        ShadowToast.reset()
        // the last tap of an earlier test would count as a double tap
        ClickUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // and the FileProvider's roots, kept from an earlier test's app folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * A bare PackageInfo with only its name is enough to register the package as installed with
     * Robolectric's package manager.
     */
    private fun install(pkg: String) {
        val info = PackageInfo()
        info.packageName = pkg
        shadowOf(app.packageManager).installPackage(info)
    }

    /** Opens script 20001, its story sheet, and the sheet's share entry; returns the panel. */
    private fun openPanel(): Dialog {
        val request = RouteRequest("script")
        request.setPage("detail")
        request.addParams("agentId", "20001")
        val intent = ActivityLauncher.createIntent(app, request)
        activity = Robolectric.buildActivity(ScriptDetailActivity::class.java, intent).setup().get()
        val info = activity.findViewById<View>(R.id.infoLayout)
        // The capsule only appears once the detail has loaded, so the wait allows 8000 rather than
        // the default.
        assertTrue(AppTestSupport.waitUntil(8000) { info.visibility == View.VISIBLE })
        // taps less than 500 ms apart count as one, and the clock starts near 0
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        info.performClick()
        val story = ShadowDialog.getLatestDialog()
        story.findViewById<View>(R.id.shareLayout).performClick()
        // The share entry replaces the sheet with the panel; waiting until the latest dialog is no
        // longer the sheet gives that panel.
        assertTrue(AppTestSupport.waitUntil { ShadowDialog.getLatestDialog() !== story })
        return ShadowDialog.getLatestDialog()
    }

    /** The shown views of that class under root, in layout order. */
    private fun <T : View> views(root: View, cls: Class<T>): List<T> {
        // Depth-first walk, parent before children, so the list follows layout order; only views
        // that are shown, with every ancestor visible, are added.
        val found = ArrayList<T>()
        fun walk(v: View) {
            if (cls.isInstance(v) && v.isShown) found.add(cls.cast(v))
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return found
    }

    private fun items(panel: Dialog) = views(panel.window!!.decorView, ShareItemView::class.java)

    /**
     * The first shown text of each item is taken as its channel label.
     */
    private fun channels(panel: Dialog) = items(panel).map { AppTestSupport.shownTexts(it).first() }

    private fun tap(panel: Dialog, name: String) {
        // first throws if no item has that label, which fails the test.
        items(panel).first { AppTestSupport.shownTexts(it).first() == name }.performClick()
    }

    /**
     * Null when the clipboard is empty.
     */
    private fun clipboard(): String? =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun copyPutsTheLinkOnTheClipboard() {
        val panel = openPanel()
        // no cover: the link panel, with the channels of uninstalled apps left out
        assertEquals(listOf("微信好友", "朋友圈", "不感兴趣", "复制链接"), channels(panel))
        tap(panel, "复制链接")
        // Copying the link also closes the panel.
        assertFalse(panel.isShowing)
        assertEquals(link, clipboard())
        assertEquals("已复制，把精彩传递给好友吧", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadSavesThePicture() {
        // Giving script 20001 a cover switches to the picture panel, which adds the save-picture
        // channel and orders the channels differently.
        State.find("scripts", "agentId", "20001")!!.addProperty("cover", "/capi/v1/file/cover")
        val panel = openPanel()
        // a cover: the picture panel, previewing the drawn picture
        val preview = panel.findViewById<ImageView>(R.id.image_iv)
        assertEquals(View.VISIBLE, preview.visibility)
        val picture = (preview.drawable as BitmapDrawable).bitmap
        assertEquals(listOf("微信好友", "朋友圈", "复制链接", "保存图片", "不感兴趣"), channels(panel))
        tap(panel, "保存图片")
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast())
        // the picture in the gallery's media store, no longer pending, with the drawn picture's PNG
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.IS_PENDING)
        // Exactly one image row, checked for its relative path, its PNG MIME type and an
        // IS_PENDING of 0.
        val row = app.contentResolver.query(images, columns, null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            listOf(it.getLong(0), it.getString(1), it.getString(2), it.getInt(3))
        }
        assertEquals(listOf("Pictures/yuexia", "image/png", 0), row.drop(1))
        val bytes = app.contentResolver.openInputStream(ContentUris.withAppendedId(images, row[0] as Long))!!.use { it.readBytes() }
        // PNG signature, then the IHDR's width and height
        assertEquals("PNG", String(bytes, 1, 3))
        // ByteBuffer reads big-endian by default, as PNG stores the width and height, so the saved
        // picture must match the previewed bitmap in size.
        val header = ByteBuffer.wrap(bytes, 16, 8)
        assertEquals(listOf(picture.width, picture.height), listOf(header.int, header.int))
    }

    class Events {
        /**
         * agentIds of the DeleteAgentEvents received, in order; the test expects exactly one, for
         * 20001.
         */
        val deleted = ArrayList<String?>()

        @Subscribe
        fun on(event: DeleteAgentEvent) {
            deleted.add(event.agentId)
        }
    }

    @Test
    fun notInterestedSendsTheFeedback() {
        val events = Events()
        EventBusHelper.getInstance().register(events)
        try {
            tap(openPanel(), "不感兴趣")
            val sheet = ShadowDialog.getLatestDialog()
            val submit = sheet.findViewById<View>(R.id.publicLayout)
            val reasons = sheet.findViewById<RecyclerView>(R.id.rvMain)
            fun pick(i: Int) {
                // The RecyclerView is measured and laid out by hand so its rows exist as children;
                // getChildAt(i) is then the i-th laid-out row.
                reasons.measure(0, 0)
                reasons.layout(0, 0, 600, 2000)
                reasons.getChildAt(i).performClick()
            }
            // nothing picked: submit does nothing
            submit.performClick()
            AppTestSupport.settle(300)
            assertEquals(0, State.list("feedback").size())
            pick(0)
            // With rows 0 and 2 picked, the record carries type 2 and the two reasons' texts
            // joined by a comma, in list order.
            pick(2)
            submit.performClick()
            assertTrue(AppTestSupport.waitUntil { !sheet.isShowing })
            val record = State.list("feedback")[0].asJsonObject
            assertEquals("20001", record.get("agentId").asString)
            assertEquals(2, record.get("type").asInt)
            assertEquals("内容质量差,内容/题材不感兴趣", record.get("reason").asString)
            assertEquals(listOf<String?>("20001"), events.deleted)
            assertEquals("反馈成功，我们将尽量为您减少\n此类推荐~", ShadowToast.getTextOfLatestToast())
        } finally {
            // Unregistered in finally, so a failed assertion doesn't leave the subscriber on the
            // shared event bus.
            EventBusHelper.getInstance().unregister(events)
        }
    }

    @Test
    fun qqShareReportsThroughTheListener() {
        install("com.tencent.mobileqq")
        val panel = openPanel()
        // The installed package adds two channels after the first two.
        assertEquals(listOf("微信好友", "朋友圈", "QQ好友", "QQ空间", "不感兴趣", "复制链接"), channels(panel))
        tap(panel, "QQ好友")
        // A text share is an ACTION_SEND aimed at that package, with the text ending in the link,
        // and no toast.
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mobileqq", sent.`package`)
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(link))
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun qqFailureIsToldAndQzoneTakesThePicture() {
        State.find("scripts", "agentId", "20001")!!.addProperty("cover", "/capi/v1/file/cover")
        install("com.tencent.mobileqq")
        var panel = openPanel()
        // QQ gone by the time of the tap: the SDK's error reaches the panel's listener
        shadowOf(app.packageManager).removePackage("com.tencent.mobileqq")
        tap(panel, "QQ好友")
        // the picture is written off the main thread first
        assertTrue(AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "分享失败" })
        // A failed share starts no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        install("com.tencent.mobileqq")
        ShadowToast.reset()
        // The first detail page is finished before a new one is opened, so recorded starts are
        // read from the new activity.
        activity.finish()
        panel = openPanel()
        tap(panel, "QQ空间")
        // handed over through the FileProvider
        assertTrue(AppTestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.tencent.mobileqq", sent.`package`)
        val image = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // The image is handed over as a content URI under the app's fileprovider authority, and it
        // can be read back non-empty.
        assertEquals("com.baidu.yuexia.fileprovider", image.authority)
        assertTrue(app.contentResolver.openInputStream(image)!!.use { it.readBytes() }.isNotEmpty())
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun wechatChecksInstallAndTimelineSupport() {
        var panel = openPanel()
        tap(panel, "微信好友")
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast())
        // Only one toast, saying that the client must be installed first.
        assertEquals(1, ShadowToast.shownToastCount())

        install("com.tencent.mm")
        ShadowToast.reset()
        activity.finish()
        panel = openPanel()
        // no timeline screen in this WeChat
        tap(panel, "朋友圈")
        assertEquals("当前版本不支持此分享", ShadowToast.getTextOfLatestToast())
        // Unsupported timeline sharing toasts and starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun notInterestedNeedsLoginAndKeepsTheSheetOnFailure() {
        var panel = openPanel()
        // Logging out while the panel is open makes the not-interested tap start the login page
        // for a result and close the panel.
        AccountManager.getInstance().logout()
        tap(panel, "不感兴趣")
        assertEquals(OtherPhoneLoginActivity::class.java.name,
            shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        AccountManager.getInstance().login("10001", "晚风", "晚风")
        activity.finish()
        panel = openPanel()
        tap(panel, "不感兴趣")
        val sheet = ShadowDialog.getLatestDialog()
        val reasons = sheet.findViewById<RecyclerView>(R.id.rvMain)
        reasons.measure(0, 0)
        reasons.layout(0, 0, 600, 2000)
        // Picks the second reason row, so submit becomes selected.
        reasons.getChildAt(1).performClick()
        // the script went offline meanwhile: the stand-in refuses, the sheet stays for a retry
        State.remove("scripts", "agentId", "20001")
        val submit = sheet.findViewById<View>(R.id.publicLayout)
        submit.performClick()
        assertTrue(AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "网络错误，请稍后重试" })
        assertTrue(sheet.isShowing)
        // After the refusal the sheet and the selection stay for a retry, and no feedback is
        // stored.
        assertTrue(submit.isSelected)
        assertEquals(0, State.list("feedback").size())
    }

    @Test
    fun xiaohongshuTakesTheNote() {
        State.find("scripts", "agentId", "20001")!!.addProperty("cover", "/capi/v1/file/cover")
        install("com.xingin.xhs")
        val panel = openPanel()
        // With a cover and this package installed, its channel sits after the first two and copy
        // is followed by save.
        assertEquals(listOf("微信好友", "朋友圈", "小红书", "复制链接", "保存图片", "不感兴趣"), channels(panel))
        tap(panel, "小红书")
        assertTrue(AppTestSupport.waitUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals("com.xingin.xhs", sent.`package`)
        // a story (two chapters): its title line, its name and texts, then the app config's topics
        // for stories in place of its own
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith("月匣｜我发现一款超棒AI，即刻开启故事之旅！\n「故事名称」：雨夜旅馆\n「故事描述」：暴雨封山"))
        assertTrue(text.endsWith("\n\n#月匣 #小剧场"))
        // The note's picture is handed over through the same fileprovider authority as the other
        // picture shares.
        val image = sent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.baidu.yuexia.fileprovider", image.authority)
    }

    @Test
    fun worksListOfTheMineTabSharesItsLink() {
        MainScreens.skipFirstRunDialogs()
        val main = MainScreens.start()
        try {
            MainScreens.tab(main, "mine").performClick()
            val list = main.findViewById<WorksListView>(R.id.worksPageListView)
            // Searched anew on each call, so the wait sees rows bound after the list loads.
            fun row() = views(list, WorksListItemView::class.java).firstOrNull { "星港来信" in AppTestSupport.shownTexts(it) }
            assertTrue(AppTestSupport.waitUntil { row() != null })
            // a long press opens the work's actions, a published one offers share
            row()!!.performLongClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareTv).performClick()
            val panel = ShadowDialog.getLatestDialog()
            assertEquals(listOf("微信好友", "朋友圈", "不感兴趣", "复制链接"), channels(panel))
            tap(panel, "复制链接")
            assertEquals("https://share.example/amuse/agent?id=20003&fromsource=share_back", clipboard())
        } finally {
            // finishAll runs in finally, so a failed assertion still closes the main screens it
            // started.
            MainScreens.finishAll()
        }
    }
}
