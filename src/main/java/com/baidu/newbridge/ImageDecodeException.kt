/*
 * Runtime exception for image decode failures that always carries the EncodedImage involved, with
 * or without an underlying cause.
 */
package com.baidu.newbridge

import com.facebook.imagepipeline.image.EncodedImage

class ImageDecodeException : RuntimeException {
    val encodedImage: EncodedImage

    constructor(message: String?, encodedImage: EncodedImage) : super(message) {
        this.encodedImage = encodedImage
    }

    constructor(message: String?, cause: Throwable?, encodedImage: EncodedImage) : super(message, cause) {
        this.encodedImage = encodedImage
    }
}
