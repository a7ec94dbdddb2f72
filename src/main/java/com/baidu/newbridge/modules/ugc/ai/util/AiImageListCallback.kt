/*
 * Handles the reply to an image-list request for one index. A null or empty image list counts as a
 * failure, reported through errorCallback. A non-empty list goes on to updateTaskIds.
 */
package com.baidu.newbridge.modules.ugc.ai.util

import android.annotation.SuppressLint
import android.content.Context
import com.baidu.newbridge.ApiCallback
import com.baidu.newbridge.modules.ugc.ai.model.AiImageModel

internal class AiImageListCallback(
    private val voidAction: (() -> Unit)?,
    private val context: Context,
    private val index: Int,
    private val errorCallback: (Int, String) -> Unit
) : ApiCallback<AiImageModel>() {

    @SuppressLint("NotifyDataSetChanged")
    override fun onSuccess(data: AiImageModel?) {
        val aiImages = data?.aiImages
        if (aiImages.isNullOrEmpty()) {
            GlobalAiImageGenerateUtil.onGenerateFailed(
                index, 10104, "网络异常，请稍后重试", errorCallback
            )
            return
        }
        // A null voidAction becomes a no-op, so updateTaskIds always gets a non-null action.
        GlobalAiImageGenerateUtil.updateTaskIds(aiImages, voidAction ?: {}, context)
    }

    override fun onFail(code: Int, msg: String?) {
        GlobalAiImageGenerateUtil.onGenerateFailed(index, code, msg ?: "", errorCallback)
    }

}
