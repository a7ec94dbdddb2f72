/*
 * Both callbacks do nothing by default, so subclasses override only the outcome they care about.
 */
package com.baidu.newbridge

/**
 * Result of a step chain (InterceptorChain) that sends no request of its own: onSuccess with the
 * data of the last step, onFail with the error a step failed with.
 */
abstract class LoadListener {
    open fun onSuccess(result: Any?) {
    }

    open fun onFail(errorNo: Any?) {
    }
}
