/*
 * Only onTextChanged must be implemented; onInputChanged passes content through unchanged.
 */
package com.baidu.newbridge

/**
 * 输入框内容变化回调
 */
interface InputCallback {
    fun onTextChanged(content: String)

    /**
     * 输入控件调用的入口，交给 onTextChanged
     */
    fun onInputChanged(content: String) {
        onTextChanged(content)
    }
}
