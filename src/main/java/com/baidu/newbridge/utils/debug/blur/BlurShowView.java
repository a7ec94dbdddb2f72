/*
 * Draws its image only through a list of clip regions. onDraw clips to each ClipRect in turn and
 * draws that region's own bitmap, or else the view's image, at the region's alpha, with optional
 * dark masks. setImageBitmap keeps a reference that cropBitmap cuts regions from.
 */
package com.baidu.newbridge.utils.debug.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.baidu.newbridge.ClipRect;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示模糊图，只在裁剪区域(卡片所在位置)内绘制；没有区域时什么都不画
 */
public class BlurShowView extends AppCompatImageView {

    private final List<ClipRect> clipRects = new ArrayList<>();
    private final Path clipPath = new Path();
    private final RectF rectF = new RectF();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private Bitmap bitmap;
    private boolean showMask;
    private boolean showMaskBg;

    public BlurShowView(Context context) {
        super(context);
        init();
    }

    public BlurShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 遮罩为半透明黑色，压暗模糊图让上面的文字更清楚
        maskPaint.setColor(Color.argb(0x4D, 0, 0, 0));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Only this setter records bitmap, so images set another way leave cropBitmap working on
        // the last one set here.
        this.bitmap = bm;
        super.setImageBitmap(bm);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 设置要显示模糊图的区域，null 或空列表表示不显示
     */
    public void setCusClipRect(List<ClipRect> rects) {
        clipRects.clear();
        if (rects != null) {
            // Copies the entries, so later changes to the caller's list have no effect until this
            // is called again.
            clipRects.addAll(rects);
        }
        invalidate();
    }

    /**
     * @param isShow 在显示区域上加遮罩
     * @param showBg 整个视图都加遮罩
     */
    public void setMask(boolean isShow, boolean showBg) {
        this.showMask = isShow;
        this.showMaskBg = showBg;
        invalidate();
    }

    /**
     * 清掉区域和遮罩
     */
    public void reset() {
        clipRects.clear();
        showMask = false;
        showMaskBg = false;
        invalidate();
    }

    /**
     * 裁出视图坐标中的一块模糊图，用于半透明卡片单独淡入淡出
     *
     * @return 没有图或区域不在图内时返回null
     */
    public Bitmap cropBitmap(int left, int right, int top, int bottom) {
        Bitmap source = bitmap;
        Drawable drawable = getDrawable();
        // An area with no width or height returns null, e.g. left 100 and right 100.
        if (source == null || source.isRecycled() || drawable == null || right <= left || bottom <= top) {
            return null;
        }
        // 视图坐标换算到bitmap坐标
        Matrix inverse = new Matrix();
        // The image matrix maps bitmap pixels to the content area; its inverse maps back, and a
        // matrix with no inverse, such as a zero scale, gives null.
        if (!getImageMatrix().invert(inverse)) {
            return null;
        }
        RectF area = new RectF(left - getPaddingLeft(), top - getPaddingTop(),
                right - getPaddingLeft(), bottom - getPaddingTop());
        inverse.mapRect(area);
        Rect src = new Rect();
        // Rounds each edge to the nearest pixel, e.g. 10.4 to 10 and 20.6 to 21.
        area.round(src);
        // Clips src to the bitmap in place and is false with no overlap, so the copy never reads
        // outside the bitmap.
        if (!src.intersect(0, 0, source.getWidth(), source.getHeight())) {
            return null;
        }
        return Bitmap.createBitmap(source, src.left, src.top, src.width(), src.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn first, under the regions, and even when there are none.
        if (showMaskBg) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        }
        if (clipRects.isEmpty()) {
            return;
        }
        for (ClipRect clipRect : clipRects) {
            if (clipRect == null || clipRect.rect == null) {
                continue;
            }
            rectF.set(clipRect.rect);
            int save = canvas.save();
            // A region's own path wins over the rounded rectangle, but rectF still places the
            // bitmap and the mask.
            if (clipRect.path != null) {
                canvas.clipPath(clipRect.path);
            } else {
                clipPath.reset();
                clipPath.addRoundRect(rectF, clipRect.cornerRadius, clipRect.cornerRadius, Path.Direction.CW);
                canvas.clipPath(clipPath);
            }
            // Clamped to 0..1 and then scaled, e.g. 0.5 gives 128 and 1.4 gives 255.
            int alpha = Math.round(Math.max(0f, Math.min(1f, clipRect.alpha)) * 255);
            if (clipRect.bitmap != null && !clipRect.bitmap.isRecycled()) {
                // 单独裁出的图按区域透明度画
                bitmapPaint.setAlpha(alpha);
                canvas.drawBitmap(clipRect.bitmap, null, rectF, bitmapPaint);
            } else if (alpha >= 255) {
                super.onDraw(canvas);
            } else {
                canvas.saveLayerAlpha(rectF, alpha);
                super.onDraw(canvas);
            }
            if (showMask) {
                canvas.drawRect(rectF, maskPaint);
            }
            canvas.restoreToCount(save);
        }
    }
}
