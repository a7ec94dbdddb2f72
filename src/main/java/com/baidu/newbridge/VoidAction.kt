package com.baidu.newbridge

/**
 * A callback without arguments.
 */
typealias VoidAction<R> = () -> R
