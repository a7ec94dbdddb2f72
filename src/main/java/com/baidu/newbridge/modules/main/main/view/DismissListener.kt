/*
 * Adapts a plain Kotlin lambda to OnDismissListener, running it on each onDismiss call.
 */
package com.baidu.newbridge.modules.main.main.view

import com.baidu.newbridge.OnDismissListener

class DismissListener(private val callback: () -> Unit) : OnDismissListener {

    override fun onDismiss() {
        callback()
    }
}
