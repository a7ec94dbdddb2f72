// Stand-in for the app's HTTP backend (which can't be had): the route registry of the local
// server. Each area adds its routes in a file of its own, an object named <Area>Routes in this
// package (NetRoutes, CoreRoutes, TabsRoutes, ChatRoutes, UgcRoutes, UserRoutes, ShareRoutes,
// SpeechRoutes, UilibRoutes) implementing RouteSet; adding a route is one line in register():
//     routes.post("/capi/v1/client/like") { req -> ... }
package com.baidu.yuexia.backend

/**
 * Answers one request. The returned value is the envelope's data (null for none); throw ApiError
 * for a failure the client sees as status/msg. A RawResponse, FileResponse or SseResponse is sent
 * as it is instead of an envelope.
 */
fun interface RouteHandler {
    fun handle(req: BackendRequest): Any?
}

/**
 * One area's routes.
 */
interface RouteSet {
    fun register(routes: Routes)
}

class Routes {

    private class Route(val method: String?, val segments: List<String>, val handler: RouteHandler)

    private val routes = ArrayList<Route>()

    fun post(path: String, handler: RouteHandler) = add("POST", path, handler)

    fun get(path: String, handler: RouteHandler) = add("GET", path, handler)

    /** Any method. */
    fun any(path: String, handler: RouteHandler) = add(null, path, handler)

    /**
     * A path may hold {name} segments, read back with BackendRequest.pathParam(name). A route
     * added again for the same method and path replaces the earlier one.
     */
    @Synchronized
    fun add(method: String?, path: String, handler: RouteHandler) {
        val segments = split(path)
        routes.removeAll { it.method == method && it.segments == segments }
        routes.add(Route(method, segments, handler))
    }

    @Synchronized
    fun paths(): List<String> = routes.map { (it.method ?: "*") + " /" + it.segments.joinToString("/") }

    /**
     * The handler for a request and the path parameters it matched, or null.
     */
    @Synchronized
    internal fun find(method: String, path: String): Pair<RouteHandler, Map<String, String>>? {
        val parts = split(path)
        var fallback: Pair<RouteHandler, Map<String, String>>? = null
        for (route in routes) {
            val params = match(route.segments, parts) ?: continue
            if (route.method == method) {
                return route.handler to params
            }
            if (route.method == null && fallback == null) {
                fallback = route.handler to params
            }
        }
        return fallback
    }

    /**
     * True when some route has the path under another method.
     */
    @Synchronized
    internal fun hasPath(path: String): Boolean {
        val parts = split(path)
        return routes.any { match(it.segments, parts) != null }
    }

    private fun match(pattern: List<String>, parts: List<String>): Map<String, String>? {
        if (pattern.size != parts.size) {
            return null
        }
        val params = HashMap<String, String>()
        for (i in pattern.indices) {
            val p = pattern[i]
            if (p.startsWith("{") && p.endsWith("}")) {
                params[p.substring(1, p.length - 1)] = parts[i]
            } else if (p != parts[i]) {
                return null
            }
        }
        return params
    }

    private fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    companion object {
        private val AREAS = listOf("Net", "Core", "Tabs", "Chat", "Ugc", "User", "Share", "Speech", "Uilib", "Settings")

        /**
         * The routes of every area whose <Area>Routes object is on the class path.
         */
        fun loadAll(): Routes {
            val routes = Routes()
            for (area in AREAS) {
                val cls = try {
                    Class.forName("com.baidu.yuexia.backend.${area}Routes")
                } catch (e: ClassNotFoundException) {
                    continue
                }
                val set = try {
                    cls.getField("INSTANCE").get(null)
                } catch (e: NoSuchFieldException) {
                    cls.getDeclaredConstructor().newInstance()
                }
                (set as RouteSet).register(routes)
            }
            return routes
        }
    }
}
