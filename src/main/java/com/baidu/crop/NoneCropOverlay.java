/*
 * Crop overlay that draws nothing: the mask, frame border and frame shape hooks are overridden
 * with empty bodies, so only behavior inherited from CropOverlay remains.
 */
package com.baidu.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public final class NoneCropOverlay extends CropOverlay {

    public NoneCropOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoneCropOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawMask(Canvas canvas, Paint paint) {

    }

    @Override
    public void drawFrameBorder(Canvas canvas, Paint paint) {

    }

    @Override
    public void drawFrameShape(Canvas canvas, Paint paint) {

    }
}
