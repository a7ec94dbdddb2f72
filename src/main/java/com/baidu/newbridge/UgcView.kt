/*
 * The presenter drives the creation page only through these calls and the inherited ones; the page
 * decides how each state looks, and showError may receive null.
 */
package com.baidu.newbridge

/**
 * What UgcPresenter asks of the creation page besides the publish loading and BaseCallback's
 * states: the AI writing state, the draft loading state and the draft results.
 */
interface UgcView : PublishLoadingView {
    fun showGenerateLoading()

    fun hideGenerateLoading()

    fun showLoading()

    fun showError(msg: String?)

    fun onDraftSaved()

    fun onDraftNotFound()
}
