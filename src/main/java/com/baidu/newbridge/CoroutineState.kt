/*
 * Names three states: suspended, undecided and resumed.
 */
package com.baidu.newbridge

internal enum class CoroutineState {
    COROUTINE_SUSPENDED,

    UNDECIDED,

    RESUMED
}
