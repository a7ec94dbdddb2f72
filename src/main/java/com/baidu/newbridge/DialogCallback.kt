/*
 * onConfirm may carry a map of results or null, and the other three hooks take no arguments; none
 * of the four does anything unless overridden.
 */
package com.baidu.newbridge

/**
 * Results of a first-run dialog; each step has an empty default so callers override what they
 * need.
 */
interface DialogCallback {
    fun onConfirm(map: Map<String, Any>?) {}

    fun onCancel() {}

    fun onDismiss() {}

    fun onSkip() {}
}
