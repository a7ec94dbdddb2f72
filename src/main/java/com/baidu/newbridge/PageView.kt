/*
 * Implementers supply a context and onSuccess; the three failure methods have default bodies.
 */
package com.baidu.newbridge

import android.content.Context
import kotlin.reflect.KClass

/**
 * A square page fed by SearchPresenter and its tab pages: each loaded model arrives in
 * onSuccess; a failure names the model class that failed. The three failure callbacks pass the
 * failure on to each other, so a page overrides the one it needs.
 */
interface PageView {
    fun getViewContext(): Context

    fun onSuccess(data: Any?)

    fun onLoadFailed(errorCode: Int, errorMsg: String?, clazz: KClass<*>) {
        onError(errorCode, errorMsg, clazz)
    }

    fun onError(type: Int, desc: String?, model: KClass<*>) {
        // The KClass's Java class is wrapped in a ModelType; onFailed does nothing by default, so
        // a failure nobody overrides is dropped.
        onFailed(type, desc, ModelType(model.java))
    }

    fun onFailed(requestId: Int, error: String?, from: ModelType<*>) {}
}
