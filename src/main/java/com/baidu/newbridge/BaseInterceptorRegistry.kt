/*
 * Registers lazily: the first getInterceptors call runs the subclass's registerInterceptors, whose
 * addInterceptor calls append in call order. Later calls return the same list without registering
 * again.
 */
package com.baidu.newbridge

/**
 * The route interceptors, registered by the subclass on first use, in the order the router runs
 * them.
 */
abstract class BaseInterceptorRegistry {

    private val interceptors = ArrayList<RouterInterceptor>()
    private var registered = false

    protected abstract fun registerInterceptors()

    protected fun addInterceptor(interceptor: RouterInterceptor) {
        interceptors.add(interceptor)
    }

    /**
     * Synchronized so two first callers cannot both run registerInterceptors and double the list.
     */
    @Synchronized
    fun getInterceptors(): List<RouterInterceptor> {
        if (!registered) {
            registered = true
            registerInterceptors()
        }
        return interceptors
    }
}
