/*
 * A one-method callback; its single Boolean argument is named isPatternError.
 */
package com.baidu.newbridge

/**
 * Told when the input bar is enabled or disabled.
 */
interface InputListener {
    fun onInputChanged(isPatternError: Boolean)
}
