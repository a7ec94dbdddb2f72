/*
 * A one-method callback whose id argument may be null.
 */
package com.baidu.newbridge

/**
 * Told of each text the input bar sends.
 */
interface InputSendCallback {
    fun onScriptSelected(id: String?)
}
