/*
 * Shows its image only inside a set of rounded rectangles keyed by string. addClipRegion stores or
 * replaces a region and requests a redraw. onDraw joins all regions into one path, clips the
 * canvas to it and only then lets ImageView paint, so the image appears nowhere else.
 */
package com.baidu.crm.customui.imageview.blur;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.baidu.newbridge.BlurRegion;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 只在裁剪区域内绘制模糊图像
 */
public class BlurShowView extends ImageView {

    private Map<String, BlurRegion> clipRegions = new HashMap<>();
    /**
     * Kept as a field and reset on each draw, so no new Path is allocated per frame.
     */
    private Path clipPath = new Path();

    public BlurShowView(Context context) {
        super(context);
    }

    public BlurShowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    public BlurShowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the blurred image inside this region too; a region under the same key is replaced.
     */
    public void addClipRegion(String key, BlurRegion region) {
        clipRegions.put(key, region);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipRegions.isEmpty()) {
            // With no regions nothing is drawn, not even the full image.
            return;
        }
        clipPath.reset();
        Set<Map.Entry<String, BlurRegion>> entries = clipRegions.entrySet();
        for (Map.Entry<String, BlurRegion> entry : entries) {
            BlurRegion blurRegion = entry.getValue();
            RectF rect = blurRegion.rect;
            // All regions go into one path with the same direction, so overlapping rectangles form
            // a union and the HashMap's iteration order does not matter.
            clipPath.addRoundRect(rect.left, rect.top, rect.right, rect.bottom, blurRegion.radius, blurRegion.radius,
                    Path.Direction.CW);
        }
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
