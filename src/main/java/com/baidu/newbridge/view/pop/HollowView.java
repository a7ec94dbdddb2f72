/*
 * Covers its bounds with a dark mask and cuts a circular hole at the spot given by setCircle. With
 * a listener set, it claims every touch: a press outside the hole is reported at once, and a press
 * and a release both inside the hole count as a click. Without a listener, touches get the default
 * View handling.
 */
package com.baidu.newbridge.view.pop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 全屏半透明遮罩，在指定位置挖出一个圆形的洞，用来引导点击洞下的view
 */
public class HollowView extends View {

    private final Paint maskPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleX;
    private int circleY;
    private int radius;
    private boolean downInHollow;
    private OnHollowTouchListener onHollowTouchListener;

    public HollowView(Context context) {
        super(context);
        init();
    }

    public HollowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HollowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Alpha 0x99, which is 153 of 255, makes the mask black at about 60% opacity.
        maskPaint.setColor(Color.argb(0x99, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * 镂空圆的圆心和半径(px)，坐标相对本视图
     */
    public void setCircle(int x, int y, int radius) {
        this.circleX = x;
        this.circleY = y;
        // A negative radius becomes 0, which hides the hole and means no point counts as inside
        // it.
        this.radius = Math.max(radius, 0);
        invalidate();
    }

    public void setOnHollowClick(OnHollowTouchListener onHollowTouchListener) {
        this.onHollowTouchListener = onHollowTouchListener;
    }

    private boolean inHollow(float x, float y) {
        float dx = x - circleX;
        float dy = y - circleY;
        // Points on the edge count: with centre (100,100), radius 50 and a touch at (130,140), 900
        // + 1600 = 2500, equal to 50 squared.
        return radius > 0 && dx * dx + dy * dy <= (float) radius * radius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onHollowTouchListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downInHollow = inHollow(event.getX(), event.getY());
                if (!downInHollow) {
                    onHollowTouchListener.onTouchBlack();
                }
                // Claiming the down, even inside the hole, is what makes the matching up reach
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
                // 按下和抬起都在洞内才算点击
                if (downInHollow && inHollow(event.getX(), event.getY())) {
                    onHollowTouchListener.onClickHollow();
                }
                downInHollow = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the pending press, so a later up cannot count as a
                // click.
                downInHollow = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // CLEAR erases only inside this offscreen layer, so the hole shows what lies under the
        // view rather than a black disc.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
        if (radius > 0) {
            canvas.drawCircle(circleX, circleY, radius, clearPaint);
        }
        canvas.restoreToCount(layer);
    }
}
