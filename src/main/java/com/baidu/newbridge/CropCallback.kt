/*
 * Reports a crop's outcome through one success or one failure callback, and both success values
 * may be null.
 */
package com.baidu.newbridge

import android.graphics.Bitmap

/**
 * Result of a crop; it may arrive on a worker thread. localPath is the file the cropped image was
 * written to.
 */
interface CropCallback {
    fun onCropSuccess(bitmap: Bitmap?, localPath: String?)

    fun onCropFail()
}
