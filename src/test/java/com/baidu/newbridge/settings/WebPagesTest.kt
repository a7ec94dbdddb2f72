/*
 * Tests the in-app browser showing the user agreement from the about page, and the offline package
 * it checks for. The first open loads the agreement URL from the network while
 * OfflineHtmlCheckManager downloads the package; later opens show the package's HTML through
 * loadDataWithBaseURL, with the same URL as base. The manager is a process singleton: setUp clears
 * it through reflection and manager() reads the current instance. storedPage and direct State
 * edits change what the backend reports, so the next open's check sees a new version or a closed
 * package.
 */
package com.baidu.newbridge.settings

import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient.ERROR_HOST_LOOKUP
import com.baidu.newbridge.AccountManager
import com.baidu.newbridge.ActivityLauncher
import com.baidu.newbridge.RouteRequest
import com.baidu.newbridge.ApiConfig
import com.baidu.newbridge.activity.web.WebViewActivity
import com.baidu.newbridge.modules.main.main.set.activity.AboutActivity
import com.baidu.newbridge.modules.main.main.set.activity.SettingActivity
import com.baidu.offline.manager.OfflineHtmlCheckManager
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.R
import com.baidu.yuexia.backend.State
import com.google.gson.JsonArray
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

/**
 * The legal pages from the about page in the in-app browser, the offline package the browser
 * checks for and then opens the backend's pages from, and the page's bridge to the app.
 */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {

    private lateinit var about: AboutActivity
    /**
     * Computed on each read from ApiConfig's base URL, so it follows whatever base URL the backend
     * setup gives.
     */
    private val url get() = ApiConfig.getBaseUrl() + "/amuse/agrt/user"

    @Before
    fun setUp() {
        AppTestSupport.backend()
        AccountManager.getInstance().login("10001", "wanfeng", "晚风")
        // the package manager is a process singleton: each test starts with none downloaded
        OfflineHtmlCheckManager::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // The settings page comes from a "set" route intent, and its about entry opens the about
        // page that every test starts from.
        val intent = ActivityLauncher.createIntent(RuntimeEnvironment.getApplication(), RouteRequest("set"))
        val settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        settings.findViewById<View>(R.id.aboutLayout).performClick()
        about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    private fun manager() = OfflineHtmlCheckManager.getInstance(RuntimeEnvironment.getApplication())

    private fun openAgreement(): WebViewActivity {
        about.findViewById<View>(R.id.agreementTv).performClick()
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
    }

    /**
     * Adds a paragraph to the stored user agreement and sets the "aiscript" package's version in
     * one State.write; `!!` fails the test if either record is missing.
     */
    private fun storedPage(text: String, version: Long) = State.write {
        val page = State.find("legalPages", "path", "/amuse/agrt/user")!!
        page.add("paragraphs", JsonArray().apply { add(text) })
        State.find("offlinePackages", "name", "aiscript")!!.addProperty("version", version)
    }

    @Test
    fun agreementLoadsThenComesFromTheOfflinePackage() {
        val first = openAgreement()
        val webView = first.getFragment().getWebView()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        // The WebView stays hidden until onPageFinished; the test calls it itself because
        // Robolectric's WebView loads nothing.
        assertFalse(webView.isShown)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertTrue(webView.isShown)
        assertTrue(AppTestSupport.shownTexts(first.window.decorView).contains("用户协议"))
        // A non-null htmlString is the sign that the package has been downloaded.
        assertTrue(AppTestSupport.waitUntil { manager().htmlString != null })

        val second = openAgreement().getFragment().getWebView()
        // The second open shows the packaged page with the agreement URL as base URL, and
        // getOpenLocalPage reports it as local.
        val page = shadowOf(second).lastLoadDataWithBaseURL
        assertEquals(url, page.baseUrl)
        assertTrue(page.data.contains("<section data-path=\"/amuse/agrt/user\"><h1>用户协议</h1><p>欢迎使用月匣"))
        assertTrue(second.getOpenLocalPage())
    }

    /** A newer version replaces the package; the same version keeps the one downloaded. */
    @Test
    fun packageFollowsTheServersVersion() {
        openAgreement()
        assertTrue(AppTestSupport.waitUntil { manager().htmlString != null })
        storedPage("第二版协议", 3)
        openAgreement()
        // Waits until the backend has logged two checks, then allows a further 300 ms for any
        // download to finish.
        assertTrue(AppTestSupport.waitUntil { State.list("offlineChecks").size() == 2 })
        AppTestSupport.settle(300)
        // With version 3 the changed text is not fetched, and the package keeps its original text.
        assertTrue(manager().htmlString!!.contains("欢迎使用月匣"))
        storedPage("第三版协议", 4)
        openAgreement()
        assertTrue(AppTestSupport.waitUntil { manager().htmlString?.contains("第三版协议") == true })
        // Version 4 replaces the package, and cacheModel now holds version 4.
        assertEquals(4L, manager().cacheModel!!.version)
    }

    /** Turned off on the server, the package is dropped and the page comes from the network. */
    @Test
    fun closedPackageIsDropped() {
        openAgreement()
        assertTrue(AppTestSupport.waitUntil { manager().htmlString != null })
        // open = 0 marks the package closed on the server.
        State.write { State.find("offlinePackages", "name", "aiscript")!!.addProperty("open", 0) }
        openAgreement()
        // The next check drops both the HTML and the cached model.
        assertTrue(AppTestSupport.waitUntil { manager().htmlString == null })
        assertNull(manager().cacheModel)
        // The open after that loads the URL from the network, not as a local page.
        val webView = openAgreement().getFragment().getWebView()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertFalse(webView.getOpenLocalPage())
    }

    /** The offline page failing to show loads it from the network instead. */
    @Test
    fun failedOfflinePageFallsBackToTheNetwork() {
        openAgreement()
        assertTrue(AppTestSupport.waitUntil { manager().htmlString != null })
        val webView = openAgreement().getFragment().getWebView()
        assertTrue(webView.getOpenLocalPage())
        val address = android.net.Uri.parse(url)
        val request = object : WebResourceRequest {
            override fun getUrl(): android.net.Uri = address
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A host lookup error on the main frame of the local page.
        val error = object : WebResourceError() {
            override fun getErrorCode() = ERROR_HOST_LOOKUP
            override fun getDescription(): CharSequence = "net::ERR_NAME_NOT_RESOLVED"
        }
        shadowOf(webView).webViewClient.onReceivedError(webView, request, error)
        // The error reloads the URL from the network, clears the local-page flag and counts one
        // failure.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertFalse(webView.getOpenLocalPage())
        assertEquals(1, manager().openPageFailCount)
    }

    /** The page's bridge opens app links, and the page is told when the user logs in and out. */
    @Test
    fun bridgeOpensRoutesAndTellsLogin() {
        val page = openAgreement()
        val webView = page.getFragment().getWebView()
        // The object the page sees as "yueXiaSdk"; routerPush is found by reflection and made
        // accessible, so the call works even if the bridge class isn't public.
        val bridge = shadowOf(webView).getJavascriptInterface("yueXiaSdk")
        bridge.javaClass.getMethod("routerPush", String::class.java).apply { isAccessible = true }
            .invoke(bridge, "yuexia://set/teenmode")
        AppTestSupport.settle(0)
        assertEquals("com.baidu.newbridge.modules.teen.main.activity.TeenModeMainActivity",
            shadowOf(page).nextStartedActivity.component!!.className)

        // A login while the page is open is passed to the page as a _loginStatusChange call
        // carrying the new uid and name.
        AccountManager.getInstance().login("10003", "chenxi", "晨曦")
        AppTestSupport.settle(0)
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:_loginStatusChange("))
        assertTrue(js, js.contains("\"uid\":\"10003\"") && js.contains("晨曦"))

        AccountManager.getInstance().logout()
        AppTestSupport.settle(0)
        val out = shadowOf(webView).lastEvaluatedJavascript
        // After logout the call carries "isLogin":0.
        assertTrue(out, out.startsWith("javascript:_loginStatusChange(") && out.contains("\"isLogin\":0"))
    }
}
