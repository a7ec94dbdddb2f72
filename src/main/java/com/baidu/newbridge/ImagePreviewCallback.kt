/*
 * Turns the preview screen's result into an index in items, calling back with the first item whose
 * bg_image equals the returned URL.
 */
package com.baidu.newbridge

import android.app.Activity
import android.content.Intent
import com.baidu.newbridge.modules.ugc.ai.model.AiImage

class ImagePreviewCallback(
    private val items: List<AiImage>,
    private val callback: (Int) -> Unit
) : ActivityResultListener {
    override fun onResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val url = data.getStringExtra("INTENT_IMAGE_URL")
                items.forEachIndexed { i, it ->
                    if (it.bg_image == url) {
                        callback(i)
                        return
                    }
                }
            }
        }
        // Reached on cancel, on missing data or when nothing matches, so callback receives -1 in
        // all those cases.
        callback(-1)
    }
}
