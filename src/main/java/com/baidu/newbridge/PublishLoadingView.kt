/*
 * Declares the callbacks a publishing screen gets for loading display, publish progress and
 * results.
 */
package com.baidu.newbridge

/**
 * 发布页面的视图回调
 */
interface PublishLoadingView : BaseCallback {
    fun showPublishLoadingView()
    fun onPublishStart()
    fun onPublishFailed()
    fun onPublishFinish()
    fun onSuccess(any: Any?)
    fun hidePublishLoadingView(isRealFirstCache: Boolean = false)
}
