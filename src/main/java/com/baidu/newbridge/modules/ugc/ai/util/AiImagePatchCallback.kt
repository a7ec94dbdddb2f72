/*
 * Handles the reply to a single-image regenerate request for one AiImage. A usable reply passes
 * the first returned image to retryImageTask. An empty reply or a failure resets that image's
 * state by its patchId.
 */
package com.baidu.newbridge.modules.ugc.ai.util

import android.annotation.SuppressLint
import android.content.Context
import com.baidu.newbridge.ApiCallback
import com.baidu.newbridge.ToastUtil
import com.baidu.newbridge.modules.ugc.ai.model.AiImage
import com.baidu.newbridge.modules.ugc.ai.model.AiImageModel

/**
 * 发起单张重新生成回调类
 */
internal class AiImagePatchCallback(private val image: AiImage, private val context: Context) :
    ApiCallback<AiImageModel>() {
    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccess(data: AiImageModel?) {
        val aiImages = data?.aiImages
        if (aiImages.isNullOrEmpty()) {
            GlobalAiImageGenerateUtil.resetImageStateByPatchId(image.patchId ?: "")
            return
        }
        // Only the first image is used, and any further entries in the list are ignored.
        GlobalAiImageGenerateUtil.retryImageTask(aiImages[0], image, context)
    }

    override fun onFail(code: Int, msg: String?) {
        GlobalAiImageGenerateUtil.resetImageStateByPatchId(image.patchId ?: "")
        if (msg == null) {
            ToastUtil.showToast("网络异常，请稍后重试")
        } else {
            ToastUtil.showToast(msg)
        }
        // Only code 20105 also sets the shared loading flag; other codes just reset the state and
        // show a toast.
        if (code == 20105) {
            GlobalAiImageGenerateUtil.loading = true
        }
    }

}
