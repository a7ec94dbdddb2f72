/*
 * Wraps an OkHttp ResponseBody so that reading it reports download progress on the main thread.
 * source() puts a counting ProgressSource around the inner body's source and buffers it. Each read
 * that raises the byte total posts the url, the total and contentLength to the listener through
 * one shared main-looper Handler; OkHttp reports contentLength as -1 when it is unknown.
 */
package com.baidu.newbridge

import android.os.Handler
import android.os.Looper
import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.buffer
import okio.Source

/**
 * 描述：请求结果进度监听 <br/>
 */
class ProgressResponseBody(
    private val url: String,
    private val listener: ProgressListener?,
    private val responseBody: ResponseBody
) : ResponseBody() {

    private lateinit var bufferedSource: BufferedSource

    override fun contentLength(): Long = responseBody.contentLength()

    override fun contentType(): MediaType? = responseBody.contentType()

    /**
     * Each call wraps the inner source again and replaces bufferedSource, so a second call starts
     * a new counter at zero.
     */
    override fun source(): BufferedSource {
        val source = responseBody.source()
        bufferedSource = source.wrapSource().buffer()
        return bufferedSource
    }

    private fun Source.wrapSource(): Source = ProgressSource(this)

    private inner class ProgressSource(source: Source) : ForwardingSource(source) {

        private var totalBytesRead: Long = 0
        private var currentProgress: Long = 0
        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead = super.read(sink, byteCount)
            // 当读取下一个Source时，记录当前读取的总进度信息
            totalBytesRead += if (bytesRead == -1L) 0 else bytesRead
            // 防止多次通知相同进度
            if (currentProgress != totalBytesRead) {
                currentProgress = totalBytesRead
                // The posted lambda reads totalBytesRead when it runs, not when it is posted, so
                // under fast reads it can report a later total than the read that posted it.
                mainHandler.post {
                    listener?.onProgress(url, totalBytesRead, contentLength())
                }
            }
            return bytesRead
        }

    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    interface ProgressListener {
        /**
         * 监听回调进度，在主线程回调
         *
         * @param url          监听请求结果的url
         * @param bytesRead    已经读取的byte数量
         * @param contentLength 总byte数量
         */
        fun onProgress(url: String, bytesRead: Long, contentLength: Long)
    }

}
