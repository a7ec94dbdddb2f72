/*
 * A single-method contract; what dispose releases, and whether it may be called twice, is left to
 * each implementation.
 */
package com.baidu.newbridge

/**
 * Something that releases what it holds when disposed.
 */
interface Disposable {
    fun dispose()
}
