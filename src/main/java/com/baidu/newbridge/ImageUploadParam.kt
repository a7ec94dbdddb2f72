/*
 * Filled by ImageUploader.buildParam, which sets exactly one of file and image; uploadType is set
 * to image/jpeg at construction.
 */
package com.baidu.newbridge

import com.baidu.newbridge.utils.net.UpLoadParams
import java.io.File

/**
 * Parts of an image upload: the image as a file or as base64 text, whether it is an avatar
 * (type 1) and whether it goes through the content risk check (risk 1).
 */
class ImageUploadParam : UpLoadParams() {
    var file: File? = null
    var image: String? = null
    var type: Int = 0
    var risk: Int = 1

    init {
        uploadType = "image/jpeg"
    }
}
