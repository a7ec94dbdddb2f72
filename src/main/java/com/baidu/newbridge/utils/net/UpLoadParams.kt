package com.baidu.newbridge.utils.net

/**
 * Parameters of a multipart upload. Each field the subclass declares is one part: a File field is
 * sent as a file of [uploadType], any other non-empty field as text.
 */
open class UpLoadParams {
    /** Media type of the file parts. */
    var uploadType: String = "application/octet-stream"
}
