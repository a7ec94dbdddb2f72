/*
 * Runs the app's request stack end to end against one local BackendServer shared by the whole
 * class. TestApi maps test-only parameter classes to routes and response models, and
 * executeRequest picks the route by the parameter's class. The echo route answers with the fields
 * and Content-Type it received, so the tests can check body encoding and the added sign. The fail
 * route throws an ApiError with the code the request chose, and the stream route sends one SSE
 * event per character. Each test points UrlConstants.baseUrl at the server first and clears it
 * afterwards.
 */
package com.baidu.newbridge.net

import com.baidu.crm.okhttp.UrlModel
import com.baidu.newbridge.ImageUploader
import com.baidu.newbridge.RequestConfig
import com.baidu.newbridge.ResponseCallback
import com.baidu.newbridge.ResultMapCallback
import com.baidu.newbridge.UrlConstants
import com.baidu.newbridge.modules.ugc.image.ImgUploadModel
import com.baidu.newbridge.utils.net.BaseNetRequest
import com.baidu.newbridge.utils.net.DownParams
import com.baidu.yuexia.AppTestSupport
import com.baidu.yuexia.backend.ApiError
import com.baidu.yuexia.backend.BackendServer
import com.baidu.yuexia.backend.NetRoutes
import com.baidu.yuexia.backend.Routes
import com.baidu.yuexia.backend.SseResponse
import com.baidu.yuexia.backend.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.security.MessageDigest

/**
 * Each field type shows a different encoding: text that needs escaping, a number, a list, and a
 * field left empty, which must be dropped.
 */
class EchoParam {
    var name: String? = null
    var count: Int = 0
    var tags: List<Int>? = null
    var empty: String? = null
}

/**
 * Mirrors the map the echo route answers with.
 */
class EchoModel {
    var fields: Map<String, String>? = null
    var contentType: String? = null
}

class OtherHostParam {
    var name: String? = null
}

/**
 * The fail route throws this code back, with "失败" followed by the code as the message.
 */
class FailParam {
    var code: Int = 0
}

class StreamParam {
    var text: String? = null
}

/**
 * Mirrors the map of each stream event: one character and its position.
 */
class StreamEvent {
    var piece: String? = null
    var index: Int = 0
}

/**
 * Inherits the download target directory and file name that the download tests set.
 */
class FileParam : DownParams()

/**
 * Request classes of the tests, registered as the app's own (addProtocol with createUrlModel).
 */
class TestApi : BaseNetRequest(null) {
    /**
     * The response class decides how an answer is read: Void has no body, and File means the body
     * is written to the download target.
     */
    init {
        addProtocol("t", EchoParam::class.java, createUrlModel("/t/echo"), EchoModel::class.java)
        addProtocol("t", FailParam::class.java, createUrlModel("/t/fail"), Void::class.java)
        addProtocol("t", StreamParam::class.java, createUrlModel("/t/stream"), StreamEvent::class.java)
        // The id "missing" names a file that is never stored, so this route answers with HTTP 404.
        addProtocol("t", FileParam::class.java, createUrlModel(NetRoutes.FILE_PATH.replace("{id}", "missing")), File::class.java)
    }
}

/**
 * The network layer (BaseNetRequest, OkHttpManager, OkHttpRequest and its interceptors) against
 * the backend stand-in: every area's routes plus a few that echo what arrived.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppTestSupport.backend()
        // Sends app requests to the local server; tearDown resets it to null so it does not leak
        // into later tests.
        UrlConstants.baseUrl = server.baseUrl
    }

    @After
    fun tearDown() {
        UrlConstants.baseUrl = null
    }

    @Test
    fun uploadThroughImageUploaderReturnsTheStoredImage() {
        val bytes = png()
        val file = File(app.cacheDir, "up.png").apply { writeBytes(bytes) }
        var model: ImgUploadModel? = null
        ImageUploader(app).upload(file.absolutePath, true, true, object : ResponseCallback<ImgUploadModel>() {
            override fun onSuccess(data: ImgUploadModel?) {
                model = data
            }
        })
        assertTrue(AppTestSupport.waitUntil { model != null })
        val url = model!!.bosImage
        assertTrue(url, url.startsWith(server.baseUrl + "/capi/v1/file/"))
        // The stored file's id is the last path segment of the returned URL.
        val stored = State.file(url.substringAfterLast('/'))!!
        assertTrue(stored.bytes.contentEquals(bytes))
        assertEquals("up.png", stored.name)
        val record = State.list("uploads").last().asJsonObject
        assertTrue(record.get("avatar").asBoolean)
        // The upload record keeps a risk level, which is 0 for this image.
        assertEquals(0, record.get("riskLevel").asInt)
    }

    @Test
    fun serverErrorCodeAndHttpStatusReachOnFail() {
        // an empty image: the server answers status 4002 in the envelope
        val empty = File(app.cacheDir, "empty.png").apply { writeBytes(ByteArray(0)) }
        var code = 0
        var msg: String? = null
        var succeeded = false
        ImageUploader(app).upload(empty.absolutePath, false, true, object : ResponseCallback<ImgUploadModel>() {
            override fun onSuccess(data: ImgUploadModel?) {
                succeeded = true
            }

            override fun onFail(c: Int, m: String?) {
                code = c
                msg = m
            }
        })
        assertTrue(AppTestSupport.waitUntil { code != 0 })
        assertEquals(4002, code)
        assertEquals("图片不能为空", msg)
        // the message is shown, unless the request turns errors off
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast())
        // The toast is cleared, so the later null check sees only what the quiet request did.
        ShadowToast.reset()

        // a code chosen by the request
        code = 0
        val quiet = RequestConfig().apply { setShowError(false) }
        TestApi().executeRequest(FailParam().apply { this.code = 1006 }, quiet, object : ResponseCallback<Void>() {
            override fun onFail(c: Int, m: String?) {
                code = c
                msg = m
            }
        })
        assertTrue(AppTestSupport.waitUntil { code != 0 })
        assertEquals(1006, code)
        assertEquals("失败1006", msg)
        AppTestSupport.settle(100)
        // With setShowError(false), the failure reaches onFail but no toast is shown.
        assertNull(ShadowToast.getLatestToast())

        // HTTP 404 (no such stored file): the HTTP code
        code = 0
        TestApi().executeRequest(FileParam().apply {
            downLoadFilePath = app.cacheDir.absolutePath
            downLoadFileName = "missing"
        }, object : ResponseCallback<File>() {
            override fun onSuccess(data: File?) {
                succeeded = true
            }

            override fun onFail(c: Int, m: String?) {
                code = c
            }
        })
        assertTrue(AppTestSupport.waitUntil { code != 0 })
        // A failing HTTP status reaches onFail as the code itself when there is no envelope code.
        assertEquals(404, code)
        assertFalse(succeeded)
    }

    @Test
    fun formPostArrivesWholeAndSignedOverItsSortedFields() {
        var model: EchoModel? = null
        TestApi().executeRequest(EchoParam().apply {
            // The space, ampersand and equals sign must survive form encoding unchanged.
            name = "小明 & 朋友=1"
            count = 3
            tags = listOf(1, 2)
            empty = ""
        }, object : ResponseCallback<EchoModel>() {
            override fun onSuccess(data: EchoModel?) {
                model = data
            }
        })
        assertTrue(AppTestSupport.waitUntil { model != null })
        val fields = model!!.fields!!
        assertTrue(model!!.contentType, model!!.contentType!!.startsWith("application/x-www-form-urlencoded"))
        assertEquals("小明 & 朋友=1", fields["name"])
        assertEquals("3", fields["count"])
        // The list arrives as its toString form, with a comma and a space.
        assertEquals("[1, 2]", fields["tags"])
        // empty fields are left out of the body and of the sign
        assertFalse(fields.containsKey("empty"))
        // The sign is built by sorting the keys (count, name, tags), joining each key=value with
        // no separator, appending the salt, and taking the MD5 in lowercase hex. The empty field
        // takes no part.
        val signed = "count=3name=小明 & 朋友=1tags=[1, 2]YOUR_SIGN_SALT"
        assertEquals(md5(signed), fields["sign"])

        // the same as JSON
        model = null
        val json = RequestConfig().apply { setJsonBody(true) }
        TestApi().executeRequest(EchoParam().apply { name = "json"; count = 5 }, json, object : ResponseCallback<EchoModel>() {
            override fun onSuccess(data: EchoModel?) {
                model = data
            }
        })
        assertTrue(AppTestSupport.waitUntil { model != null })
        assertTrue(model!!.contentType!!.startsWith("application/json"))
        // In the JSON body the unset fields are left out too, so only count=5 and name=json are
        // signed.
        assertEquals(md5("count=5name=jsonYOUR_SIGN_SALT"), model!!.fields!!["sign"])
    }

    @Test
    fun bodyToAnotherHostIsNotSigned() {
        // the same server under another name is not the app backend
        val other = server.baseUrl.replace("127.0.0.1", "localhost")
        val api = object : BaseNetRequest(null) {
            init {
                addProtocol("t", OtherHostParam::class.java, UrlModel(other, "/t/echo"), EchoModel::class.java)
            }
        }
        var model: EchoModel? = null
        val config = RequestConfig().apply { isChangedUnionUrl = false }
        api.executeRequest(OtherHostParam().apply { name = "a" }, config, object : ResponseCallback<EchoModel>() {
            override fun onSuccess(data: EchoModel?) {
                model = data
            }
        })
        assertTrue(AppTestSupport.waitUntil { model != null })
        // The echo holds exactly the one field, with no sign added.
        assertEquals(mapOf("name" to "a"), model!!.fields)
    }

    @Test
    fun sseStreamArrivesWholeInOrder() {
        val pieces = ArrayList<String>()
        var all: List<StreamEvent>? = null
        var done = false
        TestApi().executeRequest(StreamParam().apply { text = "你好，世界" }, RequestConfig().apply { isSse = true },
            object : ResponseCallback<StreamEvent>() {
                override fun onEvent(model: StreamEvent?, eventId: String?, eventList: List<StreamEvent>?) {
                    // Each event is logged as piece@index:eventId, and the eventId is the event
                    // name "message" the route sends.
                    pieces.add(model!!.piece + "@" + model.index + ":" + eventId)
                    all = eventList
                }

                override fun onSuccess(data: StreamEvent?) {
                    done = true
                }
            })
        assertTrue(AppTestSupport.waitUntil { done })
        assertEquals(listOf("你@0:message", "好@1:message", "，@2:message", "世@3:message", "界@4:message"), pieces)
        // eventList holds all events received so far, so the last list joins back to the whole
        // input.
        assertEquals("你好，世界", all!!.joinToString("") { it.piece!! })
    }

    @Test
    fun downloadWritesTheWholeFileWithProgress() {
        // A pattern of i*31 mod 251 means any shifted or truncated data fails the byte comparison.
        // For example, byte 1 is 31 and byte 9 is 279 mod 251 = 28.
        val bytes = ByteArray(300_000) { (it * 31 % 251).toByte() }
        val stored = State.putFile("big.bin", "application/octet-stream", bytes)
        val api = object : BaseNetRequest(null) {
            init {
                addProtocol("t", FileParam::class.java, createUrlModel("/capi/v1/file/" + stored.id), File::class.java)
            }
        }
        val progress = ArrayList<Int>()
        var file: File? = null
        api.executeRequest(FileParam().apply {
            // The "dl" subdirectory does not exist yet, so the download must create it for
            // readBytes below to succeed.
            downLoadFilePath = app.cacheDir.absolutePath + "/dl"
            downLoadFileName = "big.bin"
        }, object : ResponseCallback<File>() {
            override fun onProgress(total: Long, current: Long, percent: Int) {
                progress.add(percent)
            }

            override fun onSuccess(data: File?) {
                file = data
            }
        })
        assertTrue(AppTestSupport.waitUntil { file != null })
        assertEquals(File(app.cacheDir, "dl/big.bin"), file)
        assertTrue(file!!.readBytes().contentEquals(bytes))
        // Progress calls may still arrive after onSuccess. Once settled, the last one must be 100
        // and the list must never go down.
        AppTestSupport.settle(100)
        assertEquals(100, progress.last())
        assertEquals(progress.sorted(), progress)
    }

    @Test
    fun cancelledRequestCallsNothingBack() {
        var called = false
        val callback = object : ResponseCallback<StreamEvent>() {
            override fun onEvent(model: StreamEvent?, eventId: String?, eventList: List<StreamEvent>?) {
                called = true
            }

            override fun onSuccess(data: StreamEvent?) {
                called = true
            }

            override fun onFail(code: Int, msg: String?) {
                called = true
            }
        }
        val stream = TestApi().executeRequest(StreamParam().apply { text = "abcdef" }, RequestConfig().apply { isSse = true }, callback)
        val plain = TestApi().executeRequest(FailParam().apply { code = 2001 }, callback)
        // Both requests are cancelled right after they start. The stream route pauses 30 ms per
        // character (about 180 ms for six), and the 800 ms settle is well past that.
        stream.cancel()
        plain.cancel()
        AppTestSupport.settle(800)
        assertFalse(called)
        // A cancelled request counts as done.
        assertTrue(stream.isDone())
    }

    @Test
    fun requestsRunTogetherAnswerByParamClassAndSkipAFailure() {
        val api = TestApi()
        // buildRequest prepares a request without sending it, so several can be run together
        // below.
        val echo = api.buildRequest(EchoParam().apply { name = "a" }, null, object : ResponseCallback<EchoModel>() {})
        var failed = 0
        val fail = api.buildRequest(FailParam().apply { code = 3003 }, null, object : ResponseCallback<Void>() {
            override fun onFail(code: Int, msg: String?) {
                failed = code
            }
        })
        // true is ignoreFailure: the map is still delivered, keyed by parameter class, even though
        // one request fails.
        api.executeRequest(listOf(echo, fail), true, object : ResultMapCallback {
            override fun onResult(map: Map<Class<*>, Any?>?) {
                resultMap = map
            }
        })
        assertTrue(AppTestSupport.waitUntil { resultMap != null })
        val map = resultMap
        assertEquals("a", (map!![EchoParam::class.java] as EchoModel).fields!!["name"])
        // The failed request gets a null entry in the map, while its own callback still receives
        // 3003.
        assertNull(map!![FailParam::class.java])
        assertEquals(3003, failed)

        // without ignoreFailure the failure is reported (code -1, the failed request's message)
        var code = 0
        var msg: String? = null
        api.executeRequest(listOf(
            api.buildRequest(EchoParam(), null, null),
            api.buildRequest(FailParam().apply { this.code = 3004 }, null, null)
        ), false, object : ResultMapCallback {
            override fun onResult(map: Map<Class<*>, Any?>?) {
            }

            override fun onFail(errno: Int, errMsg: String?) {
                code = errno
                msg = errMsg
            }
        })
        assertTrue(AppTestSupport.waitUntil { code != 0 })
        assertEquals(-1, code)
        assertEquals("失败3004", msg)
    }

    /**
     * JUnit makes a new instance for each test, so this starts null in every test; waitUntil polls
     * it after the callback sets it.
     */
    private var resultMap: Map<Class<*>, Any?>? = null

    /**
     * Lowercase hex, two digits per byte, matching the sign the server reports.
     */
    private fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    private fun png(): ByteArray = android.util.Base64.decode(
        "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGUlEQVR42mPIijr7nxLMMGrAqAGjBgwXAwC5DZAf7lNxcwAAAABJRU5ErkJggg==", 0
    )

    companion object {
        /** The stand-in with every area's routes, plus routes that answer with what arrived. */
        private val server: BackendServer by lazy {
            // All app routes are loaded first, and the test routes are added on top.
            val routes = Routes.loadAll()
            routes.any("/t/echo") { req ->
                mapOf("fields" to req.params.mapValues { it.value.toString() }, "contentType" to req.header("Content-Type"))
            }
            routes.post("/t/fail") { req -> throw ApiError(req.int("code"), "失败" + req.int("code")) }
            routes.post("/t/stream") { req ->
                SseResponse { events ->
                    (req.str("text") ?: "").forEachIndexed { i, c ->
                        events.event("message", mapOf("piece" to c.toString(), "index" to i))
                        // The pause sends each event separately instead of all in one write.
                        events.pause(30)
                    }
                }
            }
            // Port 0 lets the system choose a free port, which shows up in baseUrl. The lazy
            // delegate starts the server once, on the first setUp, and all tests share it.
            BackendServer(0, routes).start()
        }
    }
}
