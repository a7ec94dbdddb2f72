/*
 * Drives TextFetchTask end to end against ScriptedServer, a loopback socket that answers each
 * accepted connection with the next canned reply and records the raw request text. Each test
 * scripts the replies, starts a task with the shared callback, and blocks in next() on the queue
 * that callback fills, then checks how many requests the server saw and what they held. setUp
 * clears down_pref so a host type stored by one test cannot steer the next, and tearDown closes
 * the server, ending its accept thread. The last test calls UrlConnector's retry handler directly.
 */
package com.baidu.newbridge.speech

import android.content.Context
import com.baidu.down.loopj.android.request.FetchCallback
import com.baidu.down.loopj.android.request.TextFetchTask
import com.baidu.down.loopj.android.request.UrlConnector
import org.apache.http.client.HttpResponseException
import org.apache.http.message.BasicNameValuePair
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
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream
import javax.net.ssl.SSLException
import kotlin.concurrent.thread

/**
 * The download SDK's text fetch (job 51): TextFetchTask on its pool, through UrlConnector, against
 * a local server that answers each connection with the next scripted reply.
 */
@RunWith(RobolectricTestRunner::class)
class TextFetchTaskTest {

    /**
     * Replies are used in order, one per connection; once the list runs out no further connection
     * is accepted.
     */
    private class ScriptedServer(replies: List<ByteArray>) : Closeable {
        private val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        val requests = CopyOnWriteArrayList<String>()
        val port get() = socket.localPort

        init {
            // A daemon thread, so a server left blocked in accept cannot keep the test JVM alive;
            // closing the socket makes accept throw and the thread return.
            thread(isDaemon = true) {
                for (reply in replies) {
                    val s = try { socket.accept() } catch (e: IOException) { return@thread }
                    s.use {
                        val input = DataInputStream(it.getInputStream())
                        val head = StringBuilder()
                        // Reads the head a byte at a time up to the blank line, stopping early if
                        // the client closes first.
                        while (!head.endsWith("\r\n\r\n")) {
                            val c = input.read()
                            if (c < 0) break
                            head.append(c.toChar())
                        }
                        // The length comes from a case-insensitive Content-Length header; with
                        // none, as on a GET, the body is zero bytes and the recorded request is
                        // the head alone.
                        val length = Regex("(?i)content-length: *(\\d+)").find(head)?.groupValues?.get(1)?.toInt() ?: 0
                        val body = ByteArray(length).also { b -> input.readFully(b) }
                        // The body is appended straight after the head, which lets the POST test
                        // match the form text at the very end.
                        requests.add(head.toString() + String(body))
                        // The reply goes out only after the whole request is read, and use then
                        // closes the socket, which is what ends a cut-off reply.
                        it.getOutputStream().write(reply)
                        it.getOutputStream().flush()
                    }
                }
            }
        }

        override fun close() = socket.close()
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The callback runs on the task's pool thread, so outcomes pass through a blocking queue that
     * the test thread waits on.
     */
    private val results = LinkedBlockingQueue<String>()
    private var server: ScriptedServer? = null

    private val callback = object : FetchCallback {
        override fun onSuccess(response: String) {
            results.add("ok:$response")
        }

        override fun onFailure() {
            results.add("fail")
        }
    }

    /**
     * Builds a full HTTP/1.1 reply whose Content-Length counts body bytes, with each extra header
     * on its own line before the blank line; e.g. reply("200 OK", "hi") sends Content-Length: 2
     * and then hi.
     */
    private fun reply(status: String, body: String, vararg headers: String) =
        ("HTTP/1.1 $status\r\nContent-Length: ${body.toByteArray().size}\r\n" +
            headers.joinToString("") { "$it\r\n" } + "\r\n$body").toByteArray()

    /** A chunked reply cut off inside its first chunk: reading the body throws. */
    private val cutOff = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n40\r\nhalf".toByteArray()

    /**
     * Keeps the server so tearDown can close it.
     */
    private fun serve(vararg replies: ByteArray) = ScriptedServer(replies.toList()).also { server = it }

    /**
     * Waits up to ten seconds and gives null on timeout, so a lost callback fails an assert
     * instead of hanging the test.
     */
    private fun next() = results.poll(10, TimeUnit.SECONDS)

    @Before
    fun setUp() {
        // down_pref holds the host type that the DNS proxy test stores; clearing it keeps that
        // choice from leaking into later tests.
        context.getSharedPreferences("down_pref", Context.MODE_PRIVATE).edit().clear().commit()
    }

    @After
    fun tearDown() {
        server?.close()
    }

    /** A reply that breaks off is tried again after the pause, and the second reply's lines arrive joined. */
    @Test
    fun retriesAfterBrokenReplyThenSucceeds() {
        val s = serve(cutOff, reply("200 OK", "hello\nworld"))
        TextFetchTask(context, false, "http://127.0.0.1:${s.port}/words?q=1", null, callback).execute()
        // The body hello\nworld comes back as helloworld.
        assertEquals("ok:helloworld", next())
        // Two requests, one for the cut-off reply and one for the retry, both with the same path
        // and query.
        assertEquals(2, s.requests.size)
        assertTrue(s.requests.all { it.startsWith("GET /words?q=1 ") })
    }

    /** A non-200 reply fails at once without a retry; an empty url fails without a request. */
    @Test
    fun errorReplyAndEmptyUrlFailWithoutRetry() {
        val s = serve(reply("500 Server Error", "no"), reply("200 OK", "late"))
        TextFetchTask(context, false, "http://127.0.0.1:${s.port}/", null, callback).execute()
        assertEquals("fail", next())
        // One request only: the 500 was not retried, and the queued 200 was never fetched.
        assertEquals(1, s.requests.size)

        TextFetchTask(context, false, "", null, callback).execute()
        assertEquals("fail", next())
        // Still one request, so the empty url never reached the server.
        assertEquals(1, s.requests.size)
    }

    /** When every attempt throws, the callback hears one failure after maxRetries requests. */
    @Test
    fun exhaustedRetriesFailOnce() {
        val s = serve(cutOff, cutOff, reply("200 OK", "never"))
        // The sixth argument caps the tries at 2, so the third scripted reply is never fetched.
        TextFetchTask(context, false, "http://127.0.0.1:${s.port}/", null, callback, 2).execute()
        assertEquals("fail", next())
        assertEquals(2, s.requests.size)
        // A short wait for a second message shows the failure was reported only once.
        assertNull(results.poll(300, TimeUnit.MILLISECONDS))
    }

    /** A POST sends its params as an encoded form body; a gzip reply is unpacked. */
    @Test
    fun postSendsFormBodyAndReadsGzip() {
        // The gzip stream is closed by use before toByteArray, so its trailer is in the bytes
        // sent.
        val zipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write("packed".toByteArray()) } }.toByteArray()
        val head = "HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nContent-Length: ${zipped.size}\r\n\r\n".toByteArray()
        val s = serve(head + zipped)
        val params = listOf(BasicNameValuePair("word", "a b"), BasicNameValuePair("n", "2"))
        TextFetchTask(context, false, "http://127.0.0.1:${s.port}/add", params, callback).apply { setMethod("POST") }.execute()
        assertEquals("ok:packed", next())
        val request = s.requests.single()
        assertTrue(request, request.startsWith("POST /add "))
        assertTrue(request, request.contains("application/x-www-form-urlencoded; charset=UTF-8"))
        // Each pair is URL-encoded and led by an ampersand, with a space as %20: word = a b
        // becomes &word=a%20b, then &n=2.
        assertTrue(request, request.endsWith("\r\n\r\n&word=a%20b&n=2"))
    }

    /** The DNS proxy swaps the host for its IP only when the stored host type asks for it. */
    @Test
    fun dnsProxyRewritesHostOnlyWhenSetToIt() {
        val s = serve(reply("200 OK", "one"), reply("200 OK", "two"))
        // The second argument turns the DNS proxy on; with no host type stored, the first request
        // keeps localhost.
        TextFetchTask(context, true, "http://localhost:${s.port}/", null, callback).execute()
        assertEquals("ok:one", next())
        context.getSharedPreferences("down_pref", Context.MODE_PRIVATE).edit()
            .putString("pref_config_host_type", "dns_proxy").commit()
        TextFetchTask(context, true, "http://localhost:${s.port}/", null, callback).execute()
        assertEquals("ok:two", next())
        // The Host header tells the two apart: localhost before the pref is set, the IP after.
        assertTrue(s.requests[0], s.requests[0].contains("Host: localhost:${s.port}"))
        assertTrue(s.requests[1], s.requests[1].contains("Host: 127.0.0.1:${s.port}"))
    }

    /** The retry handler retries network failures within its count and never a refused certificate or a 416/412 reply. */
    @Test
    fun retryHandlerRules() {
        val handler = UrlConnector(context, longArrayOf(0, 0)).retryHandler
        val timeout = SocketTimeoutException()
        // retryRequest takes the exception, an execution count, null here and a fourth number.
        // Traced: counts 1 and 2 retry while 0 and 3 do not, and at count 1 a fourth value of 6
        // still retries while 7 does not.
        assertTrue(handler.retryRequest(timeout, 1, null, 0))
        assertTrue(handler.retryRequest(timeout, 2, null, 6))
        assertFalse(handler.retryRequest(timeout, 0, null, 0))
        assertFalse(handler.retryRequest(timeout, 3, null, 0))
        assertFalse(handler.retryRequest(timeout, 1, null, 7))
        // An SSLException is refused even at a count that retries a timeout.
        assertFalse(handler.retryRequest(SSLException("bad cert"), 1, null, 0))
        // A 500 reply is retried at count 1, unlike 416 and 412 at the same count.
        assertTrue(handler.retryRequest(HttpResponseException(500, "server"), 1, null, 0))
        assertFalse(handler.retryRequest(HttpResponseException(416, "range"), 1, null, 0))
        assertFalse(handler.retryRequest(HttpResponseException(412, "precondition"), 1, null, 0))
    }
}
