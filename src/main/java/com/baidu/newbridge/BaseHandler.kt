/*
 * Declares the one callback through which a caught failure is passed on to be handled.
 */
package com.baidu.newbridge

/**
 * Handles a failure passed on by the code that caught it.
 */
abstract class BaseHandler {
    abstract fun handle(throwable: Throwable)
}
