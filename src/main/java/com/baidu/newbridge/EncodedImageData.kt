package com.baidu.newbridge

/**
 * Encoded (not yet decoded) image bytes, as Fresco's EncodedImage.
 */
typealias EncodedImageData = com.facebook.imagepipeline.image.EncodedImage
