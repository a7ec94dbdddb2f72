/*
 * Adapts a plain Kotlin lambda to OnActionListener, running it on each onAction call.
 */
package com.baidu.newbridge.modules.main.main.view

import com.baidu.newbridge.OnActionListener

class ActionCallback(private val callback: () -> Unit) : OnActionListener {

    override fun onAction() {
        this.callback()
    }
}
