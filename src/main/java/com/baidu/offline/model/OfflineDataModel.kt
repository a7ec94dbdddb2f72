/*
 * All fields are nullable and start null, so a key missing from the parsed json stays null and
 * readers must check before use.
 */
package com.baidu.offline.model

import com.baidu.newbridge.utils.KeepAttr

/**
 * The offline page package the update url describes: open 1 enables the offline page, preWebView
 * 1 keeps a web view prepared, and the package (an html file) is at downloadUrl with the given
 * md5 and version.
 */
class OfflineDataModel : KeepAttr {
    var open: Int? = null
    var preWebView: Int? = null
    var version: Long? = null
    var downloadUrl: String? = null
    var md5: String? = null
}
