/*
 * Subclasses must implement onSuccess; onFail may stay empty when failures need no handling.
 */
package com.baidu.newbridge;

import android.graphics.Bitmap;

/**
 * Result of ImageDownloader; onFail does nothing unless overridden.
 */
public abstract class ImageDownloadListener {

    public abstract void onSuccess(Bitmap bitmap);

    public void onFail() {
    }
}
