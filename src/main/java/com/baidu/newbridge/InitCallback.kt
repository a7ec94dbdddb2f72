/*
 * Redeclares execute as abstract, so every subclass must supply its own.
 */
package com.baidu.newbridge

/**
 * A step of an InterceptorChain that does work of its own: execute does it and then goes on with
 * next/proceed, finishWith or fail.
 */
abstract class InitCallback : BaseInterceptor() {
    abstract override fun execute(`object`: Any?)
}
