/*
 * Draws a view into a reduced bitmap taken from a BitmapPool, sized from the view's measured size
 * times the scale.
 */
package com.baidu.newbridge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

/**
 * 模糊相关的工具
 */
public class BlurUtils {

    /**
     * 把view按比例缩小绘制到bitmap上，bitmap取自pool
     *
     * @param scale 缩放比例，如 0.25 表示宽高各取四分之一
     * @return view尚未测量时返回null
     */
    public static Bitmap captureView(View view, float scale, BitmapPool pool) {
        if (view == null) {
            return null;
        }
        // E.g. a 1080x1920 view at 0.25 gives 270x480; a scale small enough that either side
        // truncates to 0 returns null.
        int width = (int) (view.getMeasuredWidth() * scale);
        int height = (int) (view.getMeasuredHeight() * scale);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = pool.get(width, height);
        if (bitmap == null) {
            return null;
        }
        // 复用的bitmap带着上一帧的内容，先清空
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by the same factor fits the view's full-size drawing into the smaller
        // bitmap.
        canvas.scale(scale, scale);
        view.draw(canvas);
        // The caller now holds the bitmap and can hand it back with pool.put once done.
        return bitmap;
    }
}
