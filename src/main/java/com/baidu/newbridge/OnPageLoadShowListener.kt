/*
 * Both flags arrive in one call, so a listener sees the loader state and the content state
 * together.
 */
package com.baidu.newbridge

/**
 * Told when a script page has loaded: isLoading true when the page stops showing its loader
 * without content (an error state), false once the chat is shown; isHaveCache true when content
 * is on screen.
 */
interface OnPageLoadShowListener {
    fun onPageLoadShow(isLoading: Boolean, isHaveCache: Boolean)
}
