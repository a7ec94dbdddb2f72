/*
 * One no-argument callback, onDismiss, for its owner to call.
 */
package com.baidu.newbridge

interface OnDismissListener {
    fun onDismiss()
}
