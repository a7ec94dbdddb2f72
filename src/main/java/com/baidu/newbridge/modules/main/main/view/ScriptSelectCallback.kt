/*
 * Adapts a String lambda to InputSendCallback; a null script id throws before the lambda runs.
 */
package com.baidu.newbridge.modules.main.main.view

import com.baidu.newbridge.InputSendCallback

class ScriptSelectCallback internal constructor(private val callback: (String) -> Unit) : InputSendCallback {

    override fun onScriptSelected(id: String?) {
        callback.invoke(id!!)
    }

}
