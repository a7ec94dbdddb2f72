// Stand-in for the app's HTTP backend (which can't be had): a small HTTP server on 127.0.0.1
// that answers the app's request paths from in-memory State with the app's envelope
// {"status":0,"msg":"","data":...}. Routes come from each area's <Area>Routes (see Routes.kt).
// Tests and the start run it, and point the app at it with -Dyuexia.baseUrl=<baseUrl>.
package com.baidu.yuexia.backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendServer(private val requestedPort: Int = 0, routes: Routes? = null) {

    val routes: Routes = routes ?: Routes.loadAll()

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int
        get() = server?.address?.port ?: requestedPort

    /** e.g. http://127.0.0.1:51234 */
    val baseUrl: String
        get() = "http://127.0.0.1:$port"

    @Synchronized
    fun start(): BackendServer {
        if (server != null) {
            return this
        }
        State.ensureLoaded()
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        val pool = Executors.newCachedThreadPool { r ->
            Thread(r, "backend-stand-in").apply { isDaemon = true }
        }
        http.executor = pool
        http.createContext("/") { exchange -> handle(exchange) }
        http.start()
        server = http
        executor = pool
        return this
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        executor?.shutdownNow()
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val body = exchange.requestBody.use { it.readBytes() }
            val request = BackendRequest(
                exchange.requestMethod.uppercase(),
                exchange.requestURI.path,
                exchange.requestHeaders,
                exchange.requestURI.rawQuery,
                body,
                baseUrl
            )
            val found = routes.find(request.method, request.path)
            if (found == null) {
                val code = if (routes.hasPath(request.path)) 405 else 404
                sendText(exchange, code, "application/json;charset=utf-8", Json.envelope(code, "no such path: " + request.path, null))
                return
            }
            request.setPathParams(found.second)
            val answer = try {
                if (request.isSigned() && request.isSignVerifiable() && !request.signMatches()) {
                    throw ApiError(4010, "签名校验失败")
                }
                UserRoutes.enter(request)
                found.first.handle(request)
            } catch (e: ApiError) {
                sendText(exchange, 200, "application/json;charset=utf-8", Json.envelope(e.status, e.message ?: "", null))
                return
            }
            when (answer) {
                is RawResponse -> send(exchange, answer.code, answer.contentType, answer.body)
                is FileResponse -> {
                    exchange.responseHeaders.add("Content-Disposition", "attachment; filename=\"" + answer.name + "\"")
                    send(exchange, 200, answer.contentType, answer.bytes)
                }
                is SseResponse -> stream(exchange, answer)
                else -> sendText(exchange, 200, "application/json;charset=utf-8", Json.envelope(0, "", answer))
            }
        } catch (e: IOException) {
            // The client went away.
        } catch (e: Exception) {
            try {
                sendText(exchange, 500, "application/json;charset=utf-8", Json.envelope(-1, e.toString(), null))
            } catch (ignored: IOException) {
            }
        } finally {
            UserRoutes.enter(null)
            exchange.close()
        }
    }

    private fun stream(exchange: HttpExchange, answer: SseResponse) {
        exchange.responseHeaders.add("Content-Type", "text/event-stream;charset=utf-8")
        exchange.responseHeaders.add("Cache-Control", "no-cache")
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.use { out ->
            answer.writer(SseEmitter(out))
        }
    }

    private fun sendText(exchange: HttpExchange, code: Int, type: String, text: String) {
        send(exchange, code, type, text.toByteArray(Charsets.UTF_8))
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) {
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    companion object {
        /**
         * Starts a server on a free port (or the given one).
         */
        fun start(port: Int = 0): BackendServer = BackendServer(port).start()
    }
}
