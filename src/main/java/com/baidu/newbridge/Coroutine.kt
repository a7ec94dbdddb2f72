package com.baidu.newbridge

/**
 * A coroutine's handle in its context (this[Coroutine]): kotlinx's Job.
 */
typealias Coroutine = kotlinx.coroutines.Job

/**
 * A coroutine context element that sets up and restores state around each resume: kotlinx's
 * ThreadContextElement.
 */
typealias StatefulContextElement<S> = kotlinx.coroutines.ThreadContextElement<S>

/**
 * A job that can be completed from outside (ScopedDataSource).
 */
typealias DataSource = kotlinx.coroutines.CompletableJob

/**
 * A job under [parent] whose children fail on their own, without cancelling it.
 */
@Suppress("FunctionName")
fun ScopedDataSource(parent: Coroutine?): DataSource = kotlinx.coroutines.SupervisorJob(parent)
