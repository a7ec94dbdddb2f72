/*
 * A plain data holder that pairs a view with its corner radius and its cached blurred crop.
 */
package com.baidu.newbridge;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

/**
 * 需要在其位置显示模糊背景的view，以及为它裁出的模糊图缓存
 */
public class ClipTarget {

    public View view;
    public int cornerRadius;
    /**
     * This is cached together with clipRect, which records the area the crop was taken from.
     */
    public Bitmap clipBitmap;
    public boolean clipEnabled;
    /**
     * clipBitmap 裁剪时所用的区域
     */
    public Rect clipRect;
    public String tag;
}
