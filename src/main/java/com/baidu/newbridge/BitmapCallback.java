/*
 * Abstract callback with a required success method and an optional failure hook.
 */
package com.baidu.newbridge;

import android.graphics.Bitmap;

/**
 * Result of loading a share image; onFail does nothing unless overridden.
 */
public abstract class BitmapCallback {

    public abstract void onSuccess(Bitmap bitmap);

    public void onFail() {
    }
}
