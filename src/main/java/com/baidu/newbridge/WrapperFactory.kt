package com.baidu.newbridge

/**
 * Creates a [ScopedDataSource] for the given [Coroutine]
 */
fun wrapper(coroutine: Coroutine? = null): DataSource = ScopedDataSource(coroutine)
