package com.baidu.newbridge

/**
 * Keeps the encoded image data that failed to decode so the caller can inspect or release it.
 */
class ImageDecodeException : RuntimeException {
    val encodedImage: EncodedImageData

    constructor(message: String?, encodedImage: EncodedImageData) : super(message) {
        this.encodedImage = encodedImage
    }

    constructor(message: String?, cause: Throwable?, encodedImage: EncodedImageData) : super(message, cause) {
        this.encodedImage = encodedImage
    }
}
