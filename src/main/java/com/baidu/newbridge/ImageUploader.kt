/*
 * Three upload overloads share buildParam and the protocol registered in init. They differ only in
 * how the ImgUploadModel answer reaches the caller: as it is, reduced to its bosImage, or dropped.
 */
package com.baidu.newbridge

import android.content.Context
import com.baidu.newbridge.modules.ugc.image.ImgUploadModel
import com.baidu.newbridge.utils.net.BaseNetRequest
import java.io.File

/**
 * Uploads an image to the app backend (multipart POST /capi/v1/upload/image). The image is a
 * local file path or base64 text. The answer is the stored image (ImgUploadModel: its bosImage
 * address and the risk check's result), or only that address, or nothing.
 */
class ImageUploader(context: Context?) : BaseNetRequest(context) {

    init {
        addProtocol("上传", ImageUploadParam::class.java, createUrlModel(UPLOAD_PATH), ImgUploadModel::class.java)
    }

    fun upload(
        image: String,
        avatarMode: Boolean,
        risk: Boolean,
        callback: ResponseCallback<in ImgUploadModel>?
    ): RequestHandle {
        return executeRequest(buildParam(image, avatarMode, risk), false, callback)
    }

    /**
     * Answers with the stored image's address.
     */
    @JvmName("uploadForUrl")
    fun upload(
        image: String,
        avatarMode: Boolean,
        risk: Boolean,
        callback: ResponseCallback<in String>?
    ): RequestHandle {
        return executeRequest(buildParam(image, avatarMode, risk), false, object : ResponseCallback<ImgUploadModel>() {
            override fun onSuccess(data: ImgUploadModel?) {
                // A null model gives onSuccess(null) rather than a failure.
                callback?.onSuccess(data?.getBosImage())
            }

            override fun onFail(code: Int, msg: String?) {
                callback?.onFail(code, msg)
            }
        })
    }

    /**
     * Answers once the image is stored.
     */
    fun upload(image: String, callback: ResponseCallback<in Void>?): RequestHandle {
        // Fixed to a non-avatar upload with the risk check on.
        return executeRequest(buildParam(image, false, true), false, object : ResponseCallback<ImgUploadModel>() {
            override fun onSuccess(data: ImgUploadModel?) {
                // Void has no value, so success carries null.
                callback?.onSuccess(null)
            }

            override fun onFail(code: Int, msg: String?) {
                callback?.onFail(code, msg)
            }
        })
    }

    private fun buildParam(image: String, avatarMode: Boolean, risk: Boolean): ImageUploadParam {
        val param = ImageUploadParam()
        val file = File(image)
        // Only an absolute path to an existing regular file is sent as a file. An existing
        // "/sdcard/a.jpg" becomes file, while a missing path or a relative name is sent as image
        // text.
        if (image.startsWith("/") && file.isFile) {
            param.file = file
        } else {
            param.image = image
        }
        param.type = if (avatarMode) 1 else 0
        param.risk = if (risk) 1 else 0
        return param
    }

    companion object {
        const val UPLOAD_PATH = "/capi/v1/upload/image"
    }
}
