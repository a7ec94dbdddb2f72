package com.baidu.newbridge

/**
 * A running AI help-write request of GlobalAiImageGenerateUtil.
 */
class AiRequest(private val handle: RequestHandle?) {

    /**
     * Drops the request when the util is reset.
     */
    fun dismiss() {
        handle?.cancel()
    }

    /**
     * Lets go of the request once its result has arrived.
     */
    fun release() {
        handle?.cancel()
    }
}
