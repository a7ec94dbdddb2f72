/*
 * Draws a fixed crop window centered in the overlay. It has a rounded-rectangle shape the size of
 * getFrame() and, for the border, a patterned bitmap 5dp larger in each dimension. The bitmap is
 * decoded and scaled on the first border draw and cached via setBgBitmap.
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

public final class RectangleCropOverlay extends CropOverlay {

    public RectangleCropOverlay(Context context) {
        super(context);
    }

    public RectangleCropOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleCropOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void drawFrameBorder(Canvas canvas, Paint paint) {
        RectF frame = getFrame();
        if (frame != null) {
            float frameWidth = frame.width() + dpToPx(5);
            float frameHeight = frame.height() + dpToPx(5);

            // Scaled only once, to the frame size at the first draw; later draws reuse the cached
            // bitmap whatever the frame size is.
            if (getBgBitmap() == null) {
                Bitmap pattern = BitmapFactory.decodeResource(getResources(), R.drawable.crop_frame_background);
                Bitmap scaledPattern = Bitmap.createScaledBitmap(pattern, (int) frameWidth, (int) frameHeight, false);
                setBgBitmap(scaledPattern);
            }
            // Bitmap and shape are both centered, so the bitmap overhangs by half of 5dp on each
            // side. For example, at density 1, a 200x100 frame in a 400x300 view puts the bitmap
            // at 97.5,97.5 and the shape at 100,100.
            float bgLeft = (getWidth() - frameWidth) / 2;
            float bgTop = (getHeight() - frameHeight) / 2;
            canvas.drawBitmap(getBgBitmap(), bgLeft, bgTop, paint);
        }
    }

    @Override
    public void drawFrameShape(Canvas canvas, Paint paint) {
        RectF frame = getFrame();
        if (frame != null) {
            float frameWidth = frame.width();
            float frameHeight = frame.height();
            // Position comes from the view size only; frame.left/top are ignored.
            float frameLeft = (getWidth() - frameWidth) / 2;
            float frameTop = (getHeight() - frameHeight) / 2;
            float frameRight = (getWidth() + frameWidth) / 2;
            float frameBottom = (getHeight() + frameHeight) / 2;
            RectF rect = new RectF(frameLeft, frameTop, frameRight, frameBottom);
            canvas.drawRoundRect(rect, dpToPx(7), dpToPx(7), paint);
        }
    }
}
