package com.baidu.newbridge

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * Creates a [SupervisorJob] for the given [Job]
 */
fun wrapper(coroutine: Job? = null): CompletableJob = SupervisorJob(coroutine)
