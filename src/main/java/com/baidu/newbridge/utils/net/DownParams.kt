/*
 * Holds the target folder and file name of a download; both start null.
 */
package com.baidu.newbridge.utils.net

/**
 * Parameters of a download: the file is written to [downLoadFilePath]/[downLoadFileName] and is
 * the request's answer.
 */
open class DownParams {
    var downLoadFilePath: String? = null
    var downLoadFileName: String? = null
}
