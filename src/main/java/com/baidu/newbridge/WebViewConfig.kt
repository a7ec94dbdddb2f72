/*
 * Settings object whose setters each return this, so calls can be chained; the properties can be
 * read from outside but set only through those setters. By default the title and the loading state
 * are shown and sharing is not hidden.
 */
package com.baidu.newbridge

/**
 * How the in-app browser shows a page; BrowserLauncher turns it into the page's parameters.
 */
class WebViewConfig {
    var showTitle = true
        private set
    var hideShare = false
        private set
    var showLoading = true
        private set

    fun setShowTitle(showTitle: Boolean): WebViewConfig {
        this.showTitle = showTitle
        return this
    }

    fun setHideShare(hideShare: Boolean): WebViewConfig {
        this.hideShare = hideShare
        return this
    }

    fun setShowLoading(showLoading: Boolean): WebViewConfig {
        this.showLoading = showLoading
        return this
    }
}
