/*
 * ImageLoader.loadBitmap calls onLoaded first, then onLoadFinished; both default to doing nothing.
 */
package com.baidu.newbridge

import android.graphics.Bitmap

/**
 * 图片加载回调：onLoaded 拿到 bitmap（失败时为 null），onLoadFinished 报告从提交到显示的毫秒数
 */
abstract class ImageLoadCallback {
    open fun onLoaded(bitmap: Bitmap?) {
    }

    open fun onLoadFinished(duration: Long) {
    }
}
