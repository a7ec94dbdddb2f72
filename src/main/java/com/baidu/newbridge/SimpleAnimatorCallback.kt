/*
 * Open class whose three hooks do nothing by default. Subclasses override any subset of them.
 */
package com.baidu.newbridge

/**
 * Callback of an update check with empty defaults, so a caller overrides only what it needs.
 */
open class SimpleAnimatorCallback {
    open fun onCheckStart() {
    }

    open fun onCheckFailed() {
    }

    open fun onCheckFinished(hasUpdate: Boolean) {
    }
}
