/*
 * Forwards ImageLoader's BitmapCallback to an ImageDownloadListener.
 */
package com.baidu.newbridge;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Downloads a share's image (its image URL) as a bitmap; the result comes on the main thread.
 */
public class ImageDownloader {

    /**
     * A new ImageLoader serves each call, and a null listener drops the result. When ShareData
     * already holds a bitmap, onSuccess runs synchronously on the calling thread before download
     * returns.
     */
    public void download(Context context, ShareData data, final ImageDownloadListener listener) {
        new ImageLoader().load(context, data, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (listener != null) {
                    listener.onSuccess(bitmap);
                }
            }

            @Override
            public void onFail() {
                if (listener != null) {
                    listener.onFail();
                }
            }
        });
    }
}
