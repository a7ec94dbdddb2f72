/*
 * Makes a Fresco ScaleType whose default path runs getTransform into transform, and transform into
 * CENTER_CROP.
 */
package com.baidu.newbridge;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * 图片缩放方式：根据父容器区域和图片尺寸算出绘制矩阵。
 * 覆写 getTransform 或 transform 其一即可；都不覆写时按 CENTER_CROP 处理。
 */
public interface ImageTransform extends ScalingUtils.ScaleType {
    /**
     * DEFAULT overrides nothing, so it scales exactly like CENTER_CROP.
     */
    ImageTransform DEFAULT = new ImageTransform() {
    };

    @Override
    default Matrix getTransform(Matrix outTransform, Rect parentRect, int childWidth, int childHeight,
                                float focusX, float focusY) {
        return transform(outTransform, parentRect, childWidth, childHeight, focusX, focusY);
    }

    default Matrix transform(Matrix outTransform, Rect parentRect, int width, int height,
                             float focusX, float focusY) {
        // CENTER_CROP fills parentRect and crops the overflow: a 200x100 image in a 100x100 parent
        // keeps scale 1 and loses 50 pixels on each side.
        return ScalingUtils.ScaleType.CENTER_CROP.getTransform(outTransform, parentRect, width, height,
                focusX, focusY);
    }
}
