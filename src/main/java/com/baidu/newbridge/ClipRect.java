/*
 * A plain data holder for one area to draw from the blurred image; its public fields are read and
 * written directly.
 */
package com.baidu.newbridge;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * 模糊图上要显示的一块区域(相对模糊视图的坐标)
 */
public class ClipRect {

    public Rect rect;
    public int cornerRadius;
    /**
     * 区域的透明度，0到1
     */
    public float alpha = 1f;
    /**
     * 卡片部分可见时的裁剪路径，为空时按圆角矩形裁剪
     */
    public Path path;
    /**
     * 半透明区域单独裁出的模糊图，为空时直接画整张模糊图
     */
    public Bitmap bitmap;
}
