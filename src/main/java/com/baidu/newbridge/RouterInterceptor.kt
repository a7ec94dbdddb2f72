package com.baidu.newbridge

import android.content.Context

/**
 * A check run before a route starts its page. True means the interceptor took the route over (it
 * starts the page itself later, or not at all); false lets routing go on.
 */
abstract class RouterInterceptor {
    abstract fun intercept(context: Context, baRouterModel: RouteRequest, callback: ActivityResultListener): Boolean
}
