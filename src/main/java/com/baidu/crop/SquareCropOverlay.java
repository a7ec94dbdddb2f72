/*
 * Same centered window as the rectangle overlay but forced square: the cached background bitmap
 * and the rounded shape both take the frame's width for both sides, and the frame height is never
 * read.
 */
package com.baidu.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.baidu.yuexia.R;

public class SquareCropOverlay extends CropOverlay {

    public SquareCropOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareCropOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawFrameBorder(Canvas canvas, Paint paint) {
        RectF frame = getFrame();
        if (frame != null) {
            float frameWidth = frame.width() + dpToPx(5);

            if (getBgBitmap() == null) {
                Bitmap pattern = BitmapFactory.decodeResource(getResources(), R.drawable.crop_frame_background);
                // The int casts truncate fractional sizes; the square is frame width plus 5dp on
                // each side.
                Bitmap scaledPattern = Bitmap.createScaledBitmap(pattern, (int) frameWidth, (int) frameWidth, false);
                setBgBitmap(scaledPattern);
            }
            float bgLeft = (getWidth() - frameWidth) / 2;
            float bgTop = (getHeight() - frameWidth) / 2;
            canvas.drawBitmap(getBgBitmap(), bgLeft, bgTop, paint);
        }
    }

    @Override
    public void drawFrameShape(Canvas canvas, Paint paint) {
        RectF frame = getFrame();
        if (frame != null) {
            float frameWidth = frame.width();
            // Height is taken from the width; for example, a 200x150 frame in a 400x400 view draws
            // a 200x200 square spanning 100 to 300 each way.
            float frameHeight = frame.width();
            float frameLeft = (getWidth() - frameWidth) / 2;
            float frameTop = (getHeight() - frameHeight) / 2;
            float frameRight = (getWidth() + frameWidth) / 2;
            float frameBottom = (getHeight() + frameHeight) / 2;
            RectF rect = new RectF(frameLeft, frameTop, frameRight, frameBottom);
            canvas.drawRoundRect(rect, dpToPx(7), dpToPx(7), paint);
        }
    }
}
