/*
 * Draws a crop overlay: a dimmed mask with the crop shape cut out of it, then the shape's border,
 * with the shape itself left to subclasses. The frame rectangle is created on the first non-empty
 * size or set through setFrame, and each change is announced to a listener through
 * invalidateFrame; onDraw draws nothing until a frame exists. Subclasses supply drawFrameShape and
 * drawFrameBorder and may override drawMask.
 */
package com.baidu.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 裁剪框浮层：在目标图片上画半透明遮罩，挖出裁剪框的形状，再画边框。
 * 裁剪框 frame 为本视图坐标，尺寸变化后默认居中取短边减去两侧边距的正方形。
 */
public abstract class CropOverlay extends View {

    /**
     * setFrame stores a copy, but getFrame hands out this object itself, so callers can move the
     * live frame.
     */
    private RectF frame;
    private Bitmap bgBitmap;
    private View targetView;
    private Paint maskPaint;
    private Paint clearPaint;
    private Paint borderPaint;
    private OnFrameChangeListener onFrameChangeListener;

    public CropOverlay(Context context) {
        this(context, null);
    }

    public CropOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Public and called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    public void init(Context context, AttributeSet attrs) {
        maskPaint = new Paint();
        // Alpha 0x99 makes the mask about 60% opaque black.
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        // CLEAR turns everything this paint draws fully transparent, which is how the frame shape
        // becomes a hole in the mask.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setFilterBitmap(true);
    }

    public int dpToPx(int dp) {
        // The result is truncated toward zero, e.g. 30 dp at density 2.75 gives 82 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 当前裁剪框，视图尚未测量时为null；修改后调用invalidateFrame
     */
    public RectF getFrame() {
        return frame;
    }

    public void setFrame(RectF frame) {
        // A copy, so later changes to the caller's rectangle do not move the frame; null removes
        // the frame and drawing stops.
        this.frame = frame == null ? null : new RectF(frame);
        invalidateFrame();
        invalidate();
    }

    /**
     * 裁剪框位置或大小变化后调用，通知监听
     */
    public void invalidateFrame() {
        // Listeners are never called while the frame is null, so they always receive a rectangle.
        if (onFrameChangeListener != null && frame != null) {
            onFrameChangeListener.onFrameChanged(frame);
        }
    }

    public void setOnFrameChangeListener(OnFrameChangeListener onFrameChangeListener) {
        this.onFrameChangeListener = onFrameChangeListener;
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public void setBgBitmap(Bitmap bgBitmap) {
        this.bgBitmap = bgBitmap;
    }

    /**
     * 裁剪框不能超出的目标视图(一般是图片)，未设置时为本视图
     */
    public View getTargetView() {
        return targetView != null ? targetView : this;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A frame is made only while none exists, so later size changes leave an existing frame
        // where it is.
        if (frame == null && w > 0 && h > 0) {
            // 30 dp margin on each side; e.g. 1080×1920 px at density 3 gives side 1080 - 180 =
            // 900 and frame (90, 510, 990, 1410).
            float side = Math.min(w, h) - dpToPx(30) * 2;
            // When the view is too small for the margins, the frame falls back to the full short
            // side.
            if (side <= 0) {
                side = Math.min(w, h);
            }
            frame = new RectF((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            invalidateFrame();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame == null) {
            return;
        }
        // 遮罩画在单独的图层上，才能用CLEAR挖出裁剪框
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        drawMask(canvas, maskPaint);
        drawFrameShape(canvas, clearPaint);
        // Restoring puts the cut-out mask onto the canvas; the border is drawn afterwards, outside
        // the layer, so CLEAR cannot erase it.
        canvas.restoreToCount(layer);
        drawFrameBorder(canvas, borderPaint);
    }

    /**
     * 默认整个视图画半透明黑色
     */
    public void drawMask(Canvas canvas, Paint paint) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    /**
     * 画裁剪框的边框
     */
    public abstract void drawFrameBorder(Canvas canvas, Paint paint);

    /**
     * 画裁剪框的形状，paint为挖空用的画笔
     */
    public abstract void drawFrameShape(Canvas canvas, Paint paint);

    /**
     * Receives the live frame object, not a copy.
     */
    public interface OnFrameChangeListener {
        void onFrameChanged(RectF frame);
    }
}
